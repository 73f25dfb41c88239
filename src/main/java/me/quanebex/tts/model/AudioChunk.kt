package me.quanebex.tts.model

/** 合成结果的一段音频；[sampleRate] 只对 PCM 有意义。 */
class AudioChunk(
    val data: ByteArray,
    val format: AudioFormat,
    val sampleRate: Int? = null,
)
