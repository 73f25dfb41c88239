/*
 * Prefixes an online ASR failure message with a fixed label and emits it on the manager's
 * _callError flow.
 */
package me.quanebex.rikkahub.service.voice

/**
 * Reports an online ASR error message to the UI.
 */
internal class AsrErrorReport(
    private val manager: VoiceCallManager,
    private val msg: String,
) {
    suspend operator fun invoke() {
        manager._callError.emit("在线 ASR 错误: $msg")
    }
}
