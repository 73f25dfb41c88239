/*
 * Manages radio channels through the repository: it lists channels with episode counts, looks one
 * up, and creates or partially updates them. Create and update build the full entity in memory,
 * write it with upsert and return that same object. A lookup that finds nothing raises
 * RadioServiceException, which updateChannel relies on before copying.
 */
package me.quanebex.rikkahub.data.radio

import kotlin.uuid.Uuid
import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity

class RadioService(
    private val repository: RadioRepository,
) {
    companion object

    // --- Channels ---

    /** 列出所有栏目及其各自的节目数量。 */
    suspend fun getAllChannelsWithCounts(): List<Pair<RadioChannelEntity, Int>> =
        repository.getAllChannels().map { channel ->
            channel to repository.countEpisodesByChannel(channel.id)
        }

    /**
     * A missing channel becomes RadioServiceException instead of a null result.
     */
    suspend fun getChannel(id: String): RadioChannelEntity =
        repository.getChannel(id) ?: throw RadioServiceException("栏目不存在: $id")

    /**
     * 创建栏目。icon 默认 null，不在创建时自动分配。
     */
    suspend fun createChannel(
        name: String,
        description: String,
        systemPrompt: String,
        creatorId: String?,
        icon: String? = null,
        now: Long = System.currentTimeMillis())
        : RadioChannelEntity {
        val trimmedName = name.trim()
        // The name is trimmed before the blank check, so "  " is rejected and " News " is stored
        // as "News".
        if (trimmedName.isBlank()) throw RadioServiceException("栏目名称不能为空")

        val entity = RadioChannelEntity(
            id = Uuid.random().toString(),
            name = trimmedName,
            description = description.trim(),
            systemPrompt = systemPrompt,
            creatorId = creatorId,
            icon = icon,
            sortOrder = nextSortOrder(),
            createdAt = now,
            updatedAt = now)
        repository.upsertChannel(entity)
        return entity
    }

    suspend fun updateChannel(
        channelId: String,
        name: String? = null,
        description: String? = null,
        systemPrompt: String? = null,
        icon: String? = null,
        now: Long = System.currentTimeMillis()
    ): RadioChannelEntity {
        val existing = getChannel(channelId)
        // A null argument keeps the existing value, but a name that trims to blank throws: name =
        // " " fails, while name = null keeps the old name.
        val updated = existing.copy(
            name = name?.trim()?.takeIf { it.isNotBlank() }
                ?: name?.let { throw RadioServiceException("栏目名称不能为空") }
                ?: existing.name,
            description = description?.trim() ?: existing.description,
            systemPrompt = systemPrompt ?: existing.systemPrompt,
            icon = icon ?: existing.icon,
            updatedAt = now)
        repository.upsertChannel(updated)
        return updated
    }

}
