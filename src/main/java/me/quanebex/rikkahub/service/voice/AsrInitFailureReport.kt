/*
 * Emits a fixed notice that the system speech recognizer is still initializing and will be
 * retried.
 */
package me.quanebex.rikkahub.service.voice

/**
 * Reports that the system speech recognizer is still initializing and is being retried.
 */
internal class AsrInitFailureReport(private val manager: VoiceCallManager) {
    suspend operator fun invoke() {
        manager._callError.emit("系统语音识别初始化中, 正在重试...")
    }
}
