/*
 * Emits a fixed error saying the system recognizer failed its permission check and that online
 * recognition may be unsupported.
 */
package me.quanebex.rikkahub.service.voice

/**
 * Reports that the system speech recognition service failed its permission check.
 */
internal class AsrPermissionFailureReport(private val manager: VoiceCallManager) {
    suspend operator fun invoke() {
        manager._callError.emit("系统语音识别服务异常(权限检查失败), 该设备可能不支持在线语音识别")
    }
}
