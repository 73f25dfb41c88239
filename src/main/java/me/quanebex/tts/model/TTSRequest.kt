package me.quanebex.tts.model

/** 一次语音合成请求：要朗读的文字。 */
data class TTSRequest(
    val text: String,
)
