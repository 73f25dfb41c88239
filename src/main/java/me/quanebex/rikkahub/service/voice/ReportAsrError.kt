package me.quanebex.rikkahub.service.voice

/**
 * Emit an online ASR error message via the manager's error flow.
 *
 * The message is always rendered as `在线 ASR 错误: $msg`.
 */
internal suspend fun VoiceCallManager.reportAsrError(msg: String) {
    // The caller's text is inserted unchanged after the fixed prefix.
    _callError.emit("在线 ASR 错误: $msg")
}
