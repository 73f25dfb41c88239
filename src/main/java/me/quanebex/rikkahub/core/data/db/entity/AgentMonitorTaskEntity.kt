/*
 * Describes one monitor task owned by an assistant, keeping its requirements, conditions and
 * actions as plain strings.
 */
package me.quanebex.rikkahub.core.data.db.entity

import kotlinx.serialization.Serializable

/**
 * Fields with default values may be left out of encoded input when decoding.
 */
@Serializable
data class AgentMonitorTaskEntity(
    val id: Long = 0,
    val assistantId: String,
    val monitorName: String,
    val dataRequirements: String,
    val conditions: String,
    val actions: String,
    val isEnabled: Boolean = true,
    val pauseUntil: Long = 0L,
    val createdAt: Long = System.currentTimeMillis(),
)
