package me.quanebex.rikkahub.service.voice

/**
 * Emit an error message when the system speech recognition permission check fails.
 */
internal suspend fun VoiceCallManager.reportPermissionCheckFailed() {
    // May suspend until the error flow accepts this user-facing message.
    _callError.emit("系统语音识别服务异常(权限检查失败), 该设备可能不支持在线语音识别")
}
