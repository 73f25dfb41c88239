/*
 * Stops any sound preview when its Compose effect is disposed, so playback does not outlive the
 * composable.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.DisposableEffectResult

import me.quanebex.rikkahub.service.notification.NotificationSoundManager

internal class StopPreviewDisposable(
    private val soundManager: NotificationSoundManager
) : DisposableEffectResult {
    override fun dispose() {
        soundManager.stopPreview()
    }
}
