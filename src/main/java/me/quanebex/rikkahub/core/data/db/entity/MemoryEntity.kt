/*
 * Room table of per-assistant memories, each with text, optional keywords and an optional
 * embedding tagged with the id of the model that produced it.
 */
package me.quanebex.rikkahub.core.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Only type and createdAt are indexed; assistantId is not.
 */
@Entity(
    tableName = "memory",
    indices = [
        Index(value = ["type"]),
        Index(value = ["createdAt"])
    ]
)
/**
 * type defaults to MemoryType.CORE, both timestamps default to construction time in milliseconds,
 * and an id of 0 lets Room generate the key.
 */
data class MemoryEntity(
    @PrimaryKey(true) val id: Int = 0,
    val assistantId: String,
    val content: String = "",
    val keywords: String? = null,
    val embedding: ByteArray? = null,
    val embeddingModelId: String? = null,
    val type: Int = MemoryType.CORE,
    val lastAccessedAt: Long = System.currentTimeMillis(),
    val createdAt: Long = System.currentTimeMillis()
)
