package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid

/**
 * 情景归档进度。
 */
data class EpisodeArchiveProgress(
    val conversationId: Uuid,
    val doneChunks: Int,
    val totalChunks: Int,
)
