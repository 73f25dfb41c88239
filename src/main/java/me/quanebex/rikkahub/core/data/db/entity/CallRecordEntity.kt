package me.quanebex.rikkahub.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id, assistantId, conversationId, createTime and status have no defaults, so every other
 * column can be left out when building a row.
 */
@Entity(tableName = "call_records")
data class CallRecordEntity(
    @PrimaryKey
    val id: String,
    val assistantId: String,
    val conversationId: String,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val audio: String? = null,
    val createTime: Long,
    val forever: Int = 0,
    val status: String,
    val connectedAt: Long? = null,
    val disconnectedAt: Long? = null,
    val durationMs: Long = 0,
    val endReason: String? = null,
    val audioExpiresAt: Long? = null,
    val initiator: String = "user",
    val lastHeartbeatAt: Long? = null,
)
