/*
 * Shows or hides the call mini overlay for each emitted visibility value; a repeated value repeats
 * the call.
 */
package me.quanebex.rikkahub.service.voice

import kotlinx.coroutines.flow.FlowCollector

private class MiniOverlayCollector(
    private val manager: VoiceCallManager
) : FlowCollector<Boolean> {
    override suspend fun emit(visible: Boolean) {
        if (visible) manager.showCallMiniOverlay() else manager.hideCallMiniOverlay()
    }
}
