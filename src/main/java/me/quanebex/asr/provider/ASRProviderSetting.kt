/*
 * Describes the speech recognition services a user can choose, as a sealed class that
 * kotlinx.serialization stores with each subclass's SerialName. ASRManager matches on the three
 * subclasses: SystemASR cannot transcribe files, OnlineASR carries its own key, URL and model, and
 * EvoliaASR carries a URL and model while its key comes from BuildConfig.
 */
package me.quanebex.asr.provider

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

/** 一个语音识别服务的配置。设置里以 JSON 保存，"type" 字段区分种类。 */
@Serializable
sealed class ASRProviderSetting {
    /**
     * Each subclass defaults id to a fresh random Uuid, so it stays apart from the editable name.
     */
    abstract val id: Uuid
    abstract val name: String

    /** 系统的语音识别服务：只能实时听写，不能转写文件。 */
    @Serializable
    @SerialName("system")
    data class SystemASR(
        override val id: Uuid = Uuid.random(),
        override val name: String = "System ASR",
    ) : ASRProviderSetting()

    /** 兼容 OpenAI /audio/transcriptions 的在线服务，用户自己的 API Key。 */
    @Serializable
    @SerialName("online")
    data class OnlineASR(
        override val id: Uuid = Uuid.random(),
        override val name: String = "Online ASR",
        val apiKey: String = "",
        val baseUrl: String = "https://api.openai.com/v1",
        val model: String = "whisper-1",
    ) : ASRProviderSetting()

    /** 应用自带的在线识别服务，用构建时给定的 API Key。 */
    @Serializable
    @SerialName("evolia")
    data class EvoliaASR(
        override val id: Uuid = Uuid.random(),
        override val name: String = "Evolia ASR",
        val baseUrl: String = "",
        val model: String = "",
    ) : ASRProviderSetting()
}
