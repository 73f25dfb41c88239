/*
 * Emits a recoverable recognition exception message, wrapped in a retry notice, on the manager's
 * _callError flow.
 */
package me.quanebex.rikkahub.service.voice

/**
 * Reports a recoverable ASR exception that is being retried.
 */
internal class AsrRetryReport(
    private val manager: VoiceCallManager,
    private val msg: String,
) {
    suspend operator fun invoke() {
        manager._callError.emit("语音识别异常: $msg, 正在重试")
    }
}
