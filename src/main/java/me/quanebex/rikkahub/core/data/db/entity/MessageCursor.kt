/*
 * Holds a creation time and a string id together as one value.
 */
package me.quanebex.rikkahub.core.data.db.entity

data class MessageCursor(
    val createdAt: Long,
    val id: String,
)
