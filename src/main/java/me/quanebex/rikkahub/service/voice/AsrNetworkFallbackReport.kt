/*
 * Emits a fixed notice that a network error caused recognition to switch to the local recognizer.
 */
package me.quanebex.rikkahub.service.voice

/**
 * Reports that a network error caused a switch to local speech recognition.
 */
internal class AsrNetworkFallbackReport(private val manager: VoiceCallManager) {
    suspend operator fun invoke() {
        manager._callError.emit("网络异常, 已切换到本地语音识别")
    }
}
