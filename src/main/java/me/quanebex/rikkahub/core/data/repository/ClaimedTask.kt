/*
 * Holds whether a claim succeeded and an optional next task.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.entity.AgentTaskEntity

data class ClaimedTask(
    val claimed: Boolean,
    val nextTask: AgentTaskEntity?,
)
