package me.quanebex.rikkahub.core.data.db.entity

/**
 * One row of profile_history: an earlier value of one profile field of a target (the user or an
 * assistant). Changes saved together share a batchId.
 */
data class ProfileHistoryEntity(
    val id: Long = 0,
    val targetType: String,
    val targetId: String,
    val fieldKey: String,
    val oldValue: String,
    val newValue: String,
    val batchId: Long,
    val createdAt: Long = System.currentTimeMillis(),
)
