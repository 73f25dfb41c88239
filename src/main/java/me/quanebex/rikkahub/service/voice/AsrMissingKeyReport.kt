/*
 * Emits a fixed error asking the user to set an online ASR API key in the voice settings.
 */
package me.quanebex.rikkahub.service.voice

/**
 * Reports that online ASR has no API key configured.
 */
internal class AsrMissingKeyReport(private val manager: VoiceCallManager) {
    suspend operator fun invoke() {
        manager._callError.emit("在线 ASR 未配置 API Key, 请在语音设置 - ASR 页签填写")
    }
}
