package me.quanebex.asr.model

/** 一条识别结果：isFinal 为 false 时是仍会变化的中间结果。 */
data class ASRResult(
    val text: String,
    val isFinal: Boolean,
)
