package me.quanebex.tts.model

/** 合成音频的编码：PCM 为小端 16-bit 单声道裸数据。 */
enum class AudioFormat {
    PCM,
    MP3,
}
