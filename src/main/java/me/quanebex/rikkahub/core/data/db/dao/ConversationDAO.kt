/*
 * Room access to conversation rows: whole rows by id, the light rows without the legacy node JSON
 * for lists and paging, and the assistant with the most conversations. Lists leave out virtual
 * conversations unless their name says AnyMode.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.dao.AssistantCountResult
import me.quanebex.rikkahub.core.data.db.entity.ConversationEntity
import me.quanebex.rikkahub.core.data.db.entity.LightConversationEntity

/**
 * Room supplies the implementation; the Flow and PagingSource methods refresh whenever
 * conversationentity is written.
 */
@Dao
interface ConversationDAO {
    /**
     * Inserts the row, or, when the insert clashes, updates every column of the existing row with
     * the same id.
     */
    @Upsert
    suspend fun upsertConversation(conversation: ConversationEntity)

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM conversationentity WHERE id = :id")
    suspend fun getConversationById(id: String): ConversationEntity?

    @Query("SELECT * FROM conversationentity WHERE id IN (:ids)")
    suspend fun getConversationsByIds(ids: List<String>): List<ConversationEntity>

    /**
     * Pinned rows come before unpinned ones, then the most recently updated; virtual rows never
     * qualify, so the result is null when the assistant has only virtual conversations or none.
     */
    @Query(
        "SELECT id FROM conversationentity WHERE assistant_id = :assistantId AND is_virtual = 0 " +
            "ORDER BY is_pinned DESC, update_at DESC LIMIT 1"
    )
    suspend fun getFirstConversationIdOfAssistant(assistantId: String): String?

    @Query(
        "SELECT id, assistant_id, title, create_at, update_at, is_pinned FROM conversationentity " +
            "WHERE is_virtual = 0 ORDER BY is_pinned DESC, update_at DESC"
    )
    /**
     * Each light row carries six columns and leaves out nodes, so a list of many conversations
     * never loads their stored nodes.
     */
    fun getAllLightConversations(): Flow<List<LightConversationEntity>>

    /**
     * AnyMode: virtual conversations included.
     */
    @Query(
        "SELECT id, assistant_id, title, create_at, update_at, is_pinned FROM conversationentity " +
            "ORDER BY is_pinned DESC, update_at DESC"
    )
    /**
     * Same columns and ordering as the filtered list, so switching mode only adds the virtual rows
     * in their sorted places.
     */
    fun getAllLightConversationsAnyMode(): Flow<List<LightConversationEntity>>

    /**
     * One assistant's non-virtual conversations, pinned first, then newest update first.
     */
    @Query(
        "SELECT id, assistant_id, title, create_at, update_at, is_pinned FROM conversationentity " +
            "WHERE assistant_id = :assistantId AND is_virtual = 0 ORDER BY is_pinned DESC, update_at " +
            "DESC"
    )
    fun getLightConversationsOfAssistant(assistantId: String): Flow<List<LightConversationEntity>>

    /**
     * Same as the per-assistant list but with virtual conversations kept.
     */
    @Query(
        "SELECT id, assistant_id, title, create_at, update_at, is_pinned FROM conversationentity " +
            "WHERE assistant_id = :assistantId ORDER BY is_pinned DESC, update_at DESC"
    )
    fun getLightConversationsOfAssistantAnyMode(assistantId: String): Flow<List<LightConversationEntity>>

    /**
     * Same filter and ordering as getLightConversationsOfAssistant, so the paged list and the Flow
     * list show the same rows in the same order.
     */
    @Query(
        "SELECT id, assistant_id, title, create_at, update_at, is_pinned FROM conversationentity " +
            "WHERE assistant_id = :assistantId AND is_virtual = 0 ORDER BY is_pinned DESC, update_at " +
            "DESC"
    )
    fun getLightConversationsOfAssistantPaging(assistantId: String): PagingSource<Int, LightConversationEntity>

    /**
     * Counts virtual conversations too, since there is no is_virtual filter; emits null when the
     * table is empty, and on a tie which assistant is returned is left to SQLite.
     */
    @Query(
        "SELECT assistant_id, COUNT(*) AS count FROM conversationentity GROUP BY assistant_id ORDER " +
            "BY count DESC LIMIT 1"
    )
    fun getMostActiveAssistant(): Flow<AssistantCountResult?>

    /**
     * An unknown id deletes nothing and raises no error.
     */
    @Query("DELETE FROM conversationentity WHERE id = :id")
    suspend fun deleteConversationById(id: String)

    /**
     * Removes the assistant's virtual conversations as well as the rest.
     */
    @Query("DELETE FROM conversationentity WHERE assistant_id = :assistantId")
    suspend fun deleteConversationsByAssistant(assistantId: String)
}
