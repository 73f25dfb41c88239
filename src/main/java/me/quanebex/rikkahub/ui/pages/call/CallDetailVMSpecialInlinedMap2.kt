/*
 * Wraps an untyped source flow as a Flow<VoiceMessagePlayback>, converting its values through
 * CallDetailVMSpecialInlinedMap2Collector, which is given the downstream collector and vm.
 */
package me.quanebex.rikkahub.ui.pages.call

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayback

class CallDetailVMSpecialInlinedMap2(
    private val flow: Flow<Any?>,
    private val vm: CallDetailVM
) : Flow<VoiceMessagePlayback> {
    /**
     * The flow is cold, so every collect call collects the source again with a new collector.
     */
    override suspend fun collect(collector: FlowCollector<VoiceMessagePlayback>) {
        flow.collect(
            CallDetailVMSpecialInlinedMap2Collector(collector, vm)
        )
    }
}
