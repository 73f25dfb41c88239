/*
 * Holds one diary entry for an assistant, with its text, images, date and generation status; the
 * id and creation time are filled in when the object is built.
 */
package me.quanebex.rikkahub.core.data.db.entity

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * The opt-in is needed because Uuid.random, used for the default id, is an experimental API.
 */
@OptIn(ExperimentalUuidApi::class)
data class AgentDiaryEntity(
    val id: String = Uuid.random().toString(),
    val assistantId: String,
    val content: String,
    val images: List<DiaryImage> = emptyList(),
    val date: String,
    val createdAt: Long = System.currentTimeMillis(),
    val lastMessageAt: Long? = null,
    val isFavorite: Boolean = false,
    val generationStatus: String = "COMPLETED",
)
