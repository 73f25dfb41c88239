/*
 * Room row for a generated media file, with its path, the model id, the prompt and a creation
 * time.
 */
package me.quanebex.rikkahub.core.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "gen_media", indices = [
        Index(value = ["createAt"], orders = [Index.Order.DESC])
    ]
)
/**
 * createAt has no default, so callers must supply it.
 */
data class GenMediaEntity(
    @PrimaryKey(true) val id: Int = 0,
    val path: String,
    val modelId: String,
    val prompt: String,
    val createAt: Long,
)
