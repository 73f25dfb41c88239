package me.quanebex.rikkahub.data.ai.tools

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Shared flow of device commands emitted by the AI tool-calling system.
 */
object DeviceCommandHub {
    /**
     * Any caller may emit. Strings sent while nothing collects are lost.
     */
    val commands = MutableSharedFlow<String>(extraBufferCapacity = 10)
}
