package me.quanebex.rikkahub.service.voice

/**
 * Emit the notice shown when switching from online ASR to local speech
 * recognition because of a network failure.
 */
internal suspend fun VoiceCallManager.reportNetworkFallback() {
    // This is a notice text that goes through the same error flow.
    _callError.emit("网络异常, 已切换到本地语音识别")
}
