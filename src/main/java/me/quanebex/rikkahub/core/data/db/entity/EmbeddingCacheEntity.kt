/*
 * Room row caching one embedding, stored as raw bytes, for a memory under a given model.
 */
package me.quanebex.rikkahub.core.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique triple allows at most one row per memory type, memory id and model, so a second
 * insert for that triple conflicts.
 */
@Entity(
  tableName = "embedding_cache",
  indices = [Index("modelId"), Index(value = ["memoryType", "memoryId", "modelId"], unique = true)]
)
data class EmbeddingCacheEntity(
  @PrimaryKey(autoGenerate = true) val id: Int = 0,
  val memoryId: Int,
  val memoryType: Int,
  val modelId: String,
  val embedding: ByteArray,
  val createdAt: Long = System.currentTimeMillis(),
)
