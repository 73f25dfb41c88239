/*
 * Passes only the speed of each incoming MediaPlaybackState to the wrapped Float collector, with
 * exactly one emission per state.
 */
package me.quanebex.rikkahub.ui.pages.call

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.service.media.MediaPlaybackState

class CallDetailVMSpecialInlinedMap3Collector(
    private val collector: FlowCollector<Float>
) : FlowCollector<MediaPlaybackState> {
    override suspend fun emit(value: MediaPlaybackState) {
        collector.emit(value.speed)
    }
}
