/*
 * Emits a fixed error telling the user that no speech recognition engine is available on the
 * device.
 */
package me.quanebex.rikkahub.service.voice

/**
 * Reports that no speech recognition service is available on the device.
 */
internal class AsrUnsupportedReport(private val manager: VoiceCallManager) {
    suspend operator fun invoke() {
        manager._callError.emit("当前设备不支持语音识别服务, 请检查是否已安装语音识别引擎")
    }
}
