package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid

/**
 * 情景归档结果。
 */
data class EpisodeArchiveResult(
    val conversationId: Uuid,
    val status: EpisodeArchiveStatus,
    val archivedCount: Int,
    val errorMessage: String?,
    val reasonCode: String? = null,
)
