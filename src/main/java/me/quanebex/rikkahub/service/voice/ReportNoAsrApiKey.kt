package me.quanebex.rikkahub.service.voice

/**
 * Emit an error message when online ASR is selected but no API key is configured.
 */
internal suspend fun VoiceCallManager.reportNoAsrApiKey() {
    // Reported as an error only; nothing here stops the call.
    _callError.emit("在线 ASR 未配置 API Key, 请在语音设置 - ASR 页签填写")
}
