package me.quanebex.tts.provider

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

/**
 * 一个语音合成供应商的配置。设置里以 JSON 保存，"type" 字段区分种类。
 * 联网的种类都向各自 [baseUrl] 下的 HTTP 接口请求。
 */
@Serializable
sealed class TTSProviderSetting {
    abstract val id: Uuid
    abstract val name: String

    /** 系统自带的 Android TextToSpeech。voiceName 为空时用引擎默认音色。 */
    @Serializable
    @SerialName("system")
    data class SystemTTS(
        override val id: Uuid = Uuid.random(),
        override val name: String = "System TTS",
        val voiceName: String? = null,
        val pitch: Float = 1f,
        val speechRate: Float = 1f,
    ) : TTSProviderSetting()

    /** OpenAI 的 /audio/speech。 */
    @Serializable
    @SerialName("openai")
    data class OpenAI(
        override val id: Uuid = Uuid.random(),
        override val name: String = "OpenAI TTS",
        val apiKey: String = "",
        val baseUrl: String = "https://api.openai.com/v1",
        val model: String = "gpt-4o-mini-tts",
        val voice: String = "alloy",
        val speed: Float = 1f,
    ) : TTSProviderSetting()

    /** Gemini 的 generateContent 语音输出。 */
    @Serializable
    @SerialName("gemini")
    data class Gemini(
        override val id: Uuid = Uuid.random(),
        override val name: String = "Gemini TTS",
        val apiKey: String = "",
        val baseUrl: String = "https://generativelanguage.googleapis.com/v1beta",
        val model: String = "gemini-2.5-flash-preview-tts",
        val voiceName: String = "Kore",
    ) : TTSProviderSetting()

    /** 兼容 OpenAI /audio/speech 的自建服务，返回 MP3。 */
    @Serializable
    @SerialName("custom")
    data class Custom(
        override val id: Uuid = Uuid.random(),
        override val name: String = "Custom TTS",
        val apiKey: String = "",
        val baseUrl: String = "",
        val model: String = "",
        val voice: String = "",
    ) : TTSProviderSetting()

    /** Azure 语音服务的 REST 合成接口（SSML）。 */
    @Serializable
    @SerialName("azure")
    data class Azure(
        override val id: Uuid = Uuid.random(),
        override val name: String = "Azure TTS",
        val apiKey: String = "",
        val baseUrl: String = "https://eastus.tts.speech.microsoft.com",
        val voiceName: String = "zh-CN-XiaoxiaoNeural",
        val style: String = "",
        val speed: Float = 1f,
    ) : TTSProviderSetting()

    /** ElevenLabs 的 text-to-speech 接口。 */
    @Serializable
    @SerialName("elevenlabs")
    data class ElevenLabs(
        override val id: Uuid = Uuid.random(),
        override val name: String = "ElevenLabs TTS",
        val apiKey: String = "",
        val baseUrl: String = "https://api.elevenlabs.io",
        val voiceId: String = "",
        val modelId: String = "eleven_multilingual_v2",
        val speed: Float = 1f,
    ) : TTSProviderSetting()

    /**
     * MiniMax 的 t2a_v2。voiceType 决定用哪个音色：
     * "system" 为 voiceId，"design" 为 designedVoiceId，"clone" 为 cloneVoiceId。
     */
    @Serializable
    @SerialName("minimax")
    data class MiniMax(
        override val id: Uuid = Uuid.random(),
        override val name: String = "MiniMax TTS",
        val apiKey: String = "",
        val groupId: String = "",
        val baseUrl: String = "https://api.minimaxi.com",
        val model: String = "speech-02-hd",
        val voiceType: String = "system",
        val voiceId: String = "female-shaonv",
        val emotion: String = "",
        val speed: Float = 1f,
        val designPrompt: String = "",
        val designedVoiceId: String = "",
        val cloneVoiceId: String = "",
        val cloneFileId: Long = 0L,
        val clonePromptAudioFileId: Long = 0L,
        val clonePromptText: String = "",
        val cloneNeedNoiseReduction: Boolean = false,
        val cloneNeedVolumeNormalization: Boolean = false,
    ) : TTSProviderSetting()

    /**
     * MiMo 语音合成（chat/completions 的音频输出）。model 含 "voicedesign" 时按
     * voiceDesignPrompt 描述的音色朗读，否则用预置音色 voice。
     */
    @Serializable
    @SerialName("mimo")
    data class Mimo(
        override val id: Uuid = Uuid.random(),
        override val name: String = "MiMo TTS",
        val apiKey: String = "",
        val baseUrl: String = "",
        val model: String = "",
        val voice: String = "",
        val speed: Float = 1f,
        val voiceDesignPrompt: String = "",
        val referenceAudioFileName: String = "",
        val optimizeTextPreview: Boolean = false,
    ) : TTSProviderSetting()
}
