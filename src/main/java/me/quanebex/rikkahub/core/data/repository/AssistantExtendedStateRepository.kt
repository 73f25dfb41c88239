package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.dao.AssistantExtendedStateDAO

/**
 * The profile texts each assistant keeps about itself.
 */
class AssistantExtendedStateRepository(private val dao: AssistantExtendedStateDAO)
