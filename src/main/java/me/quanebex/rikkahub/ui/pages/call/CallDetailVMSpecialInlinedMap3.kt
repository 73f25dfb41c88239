/*
 * Turns a flow of MediaPlaybackState into a flow of Float by wrapping each downstream collector in
 * CallDetailVMSpecialInlinedMap3Collector, which emits each state's speed.
 */
package me.quanebex.rikkahub.ui.pages.call

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.service.media.MediaPlaybackState

class CallDetailVMSpecialInlinedMap3(
    private val flow: Flow<MediaPlaybackState>
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        flow.collect(
            CallDetailVMSpecialInlinedMap3Collector(collector)
        )
    }
}
