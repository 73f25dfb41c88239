package me.quanebex.rikkahub.service

/**
 * OCR 失败事件。
 */
data class OcrFailureEvent(
    val diaryId: String,
    val failedCount: Int
)
