/*
 * Maps the shared media player's state to this call's playback state: it emits a
 * VoiceMessagePlayback only while the current item is this call's recording, and null otherwise.
 */
package me.quanebex.rikkahub.ui.pages.call

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.service.media.MediaPlaybackState
import me.quanebex.rikkahub.service.media.PlaybackSourceType
import me.quanebex.rikkahub.service.voice.VoiceMessagePlayback

/** [CallDetailVM] 中的 map 操作符实现；把 MediaPlaybackState
 *  转换为单条通话录音回放状态 */
class VoicePlaybackCollector(
    private val collector: FlowCollector<VoiceMessagePlayback?>,
    private val vm: CallDetailVM,
) : FlowCollector<MediaPlaybackState> {
    override suspend fun emit(state: MediaPlaybackState) {
        val item = state.currentItem
        // Source type and id must both match, because an item of another source type could carry
        // an id equal to callId.
        val result = if (item != null &&
            item.sourceType == PlaybackSourceType.CALL_RECORDING &&
            item.id == vm.callId
        ) {
            VoiceMessagePlayback(
                key = vm.audioKey,
                isPlaying = state.isPlaying,
                positionMs = state.positionMs,
                durationMs = state.durationMs,
                speed = state.speed,
            )
        } else null
        // Null is emitted as well, so collectors clear their playback state when another item or
        // no item is playing.
        collector.emit(result)
    }
}
