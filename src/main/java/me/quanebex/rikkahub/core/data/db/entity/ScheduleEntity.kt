/*
 * Defines one schedule row that Room stores in the ScheduleEntity table and kotlinx.serialization
 * can encode.
 */
package me.quanebex.rikkahub.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(
    tableName = "ScheduleEntity"
)
/**
 * An id of 0 lets Room generate the key on insert; createdAt and updatedAt read the clock at
 * construction, and copy() keeps both unless new values are passed.
 */
data class ScheduleEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val title: String,
    val content: String = "",
    val startTime: Long,
    val endTime: Long? = null,
    val reminderTime: Long? = null,
    val priority: Int = 0,
    val urgency: Int = 1,
    val difficulty: Int = 0,
    val isCompleted: Boolean = false,
    val category: String = "user",
    val agentTaskId: Long? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
