/*
 * Room table of milestones per assistant, each with a time string, a label, a description and a
 * creation timestamp.
 */
package me.quanebex.rikkahub.core.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * The opt-in is needed for Uuid.random; time is stored as text, so the composite index orders it
 * by string comparison.
 */
@OptIn(ExperimentalUuidApi::class)
@Entity(
    tableName = "milestone",
    indices = [
        Index(value = ["assistantId"]),
        Index(value = ["assistantId", "time"])
    ]
)
/**
 * id defaults to a new random UUID string, so each instance gets its own key unless one is passed
 * in.
 */
data class MilestoneEntity(
    @PrimaryKey val id: String = Uuid.random().toString(),
    val assistantId: String,
    val time: String,
    val label: String,
    val description: String,
    val createdAt: Long = System.currentTimeMillis(),
)
