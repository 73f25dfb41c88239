package me.quanebex.tts.model

/** 供应商提供的一个音色，供设置页列出和选择。 */
data class TTSVoice(
    val id: String,
    val name: String,
    val gender: String? = null,
    val locale: String? = null,
    val description: String? = null,
)
