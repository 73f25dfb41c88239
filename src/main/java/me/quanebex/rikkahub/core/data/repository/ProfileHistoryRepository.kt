package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.dao.ProfileHistoryDAO
import me.quanebex.rikkahub.core.data.db.entity.ProfileHistoryEntity

/** Earlier values kept per field of one target; older ones are trimmed away. */
private const val HISTORY_KEEP_PER_FIELD = 20

/**
 * The earlier values of the user's and the assistants' profile fields.
 */
class ProfileHistoryRepository(private val dao: ProfileHistoryDAO) {
    /** Newest change first. */
    fun getHistoryFlow(targetType: String, targetId: String): Flow<List<ProfileHistoryEntity>> =
        dao.getHistoryFlow(targetType, targetId)

    /**
     * Keeps the old value of every field whose value differs between [before] and [after], all
     * under one batch id.
     */
    suspend fun recordChanges(targetType: String, targetId: String, before: Map<String, String>, after: Map<String, String>) {
        val batchId = System.currentTimeMillis()
        after.forEach { (key, newValue) ->
            val oldValue = before[key].orEmpty()
            if (oldValue == newValue) return@forEach
            dao.insert(ProfileHistoryEntity(0, targetType, targetId, key, oldValue, newValue, batchId))
            dao.trimOldVersionsForField(targetType, targetId, key, HISTORY_KEEP_PER_FIELD)
        }
    }
}
