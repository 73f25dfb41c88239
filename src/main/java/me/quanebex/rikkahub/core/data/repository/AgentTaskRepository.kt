package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.dao.AgentTaskDAO

/**
 * The scheduled tasks an assistant sets itself (proactive messages and reminders).
 */
class AgentTaskRepository(private val agentTaskDAO: AgentTaskDAO)
