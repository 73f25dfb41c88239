package me.quanebex.rikkahub.service.voice

/**
 * Emit an error message when the device offers no speech recognition service.
 */
internal suspend fun VoiceCallManager.reportRecognizerUnsupported() {
    // Emitting may suspend, so callers must run inside a coroutine.
    _callError.emit("当前设备不支持语音识别服务, 请检查是否已安装语音识别引擎")
}
