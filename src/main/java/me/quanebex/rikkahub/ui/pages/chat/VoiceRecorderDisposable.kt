/*
 * Returned from a DisposableEffect, so the recorder controller is released when the effect leaves
 * composition or its keys change.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.DisposableEffectResult
import me.quanebex.rikkahub.service.voice.VoiceRecorderController

/**
 * 离开组合时释放录音控制器。
 */
private class VoiceRecorderDisposable(
    private val voiceRecorderController: VoiceRecorderController
) : DisposableEffectResult {
    override fun dispose() {
        voiceRecorderController.release()
    }
}
