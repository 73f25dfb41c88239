package me.quanebex.rikkahub.core.data.db.entity

/**
 * One row of daily_activity: how many messages were sent on a date (yyyy-MM-dd) and when the last
 * one was.
 */
data class DailyActivityEntity(
    val date: String,
    val messageCount: Int,
    val lastMessageTime: Long,
)
