/*
 * Compose calls dispose when the effect leaves composition or restarts on changed keys, and this
 * releases the voice recorder at that moment.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.DisposableEffectResult

import me.quanebex.rikkahub.service.voice.VoiceRecorderController

private class VoiceRecorderDisposable(
    private val voiceRecorderController: VoiceRecorderController,
) : DisposableEffectResult {
    override fun dispose() {
        voiceRecorderController.release()
    }
}
