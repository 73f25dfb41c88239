/*
 * Room table of saved favorites; each row keeps a content string, sender, agent and user names,
 * the message time and when it was saved.
 */
package me.quanebex.rikkahub.core.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexes content ascending and createAt descending, which suits lookups by content and
 * newest-first listings.
 */
@Entity(
    tableName = "favoriteEntity", indices = [
        Index(value = ["content"], orders = [Index.Order.ASC]),
        Index(value = ["createAt"], orders = [Index.Order.DESC]),
    ]
)
/**
 * An id of 0 lets Room generate the key on insert, and createAt defaults to construction time in
 * epoch milliseconds.
 */
data class FavoriteEntity(
    @PrimaryKey(true)
    val id: Long = 0,
    val type: Int,
    val content: String,
    val senderName: String = "",
    val agentName: String = "",
    val userNickname: String = "",
    val messageTime: Long,
    val createAt: Long = System.currentTimeMillis(),
)
