/*
 * Room access to chat episodes, the archived summaries of stretches of chat that serve as episodic
 * memories, one per archived chunk of a conversation.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.ChatEpisodeEntity

@Dao
interface ChatEpisodeDAO {
    /**
     * REPLACE only meets a row of the same id; each chunk of a conversation gets its own row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEpisode(episode: ChatEpisodeEntity): Long

    @Update
    suspend fun updateEpisode(episode: ChatEpisodeEntity)

    @Query("SELECT * FROM chatepisodeentity WHERE id = :id")
    suspend fun getEpisodeById(id: Int): ChatEpisodeEntity?

    /** One of the conversation's episodes, when it has any. */
    @Query("SELECT * FROM chatepisodeentity WHERE conversation_id = :conversationId")
    suspend fun getEpisodeByConversationId(conversationId: String): ChatEpisodeEntity?

    @Query("SELECT * FROM chatepisodeentity WHERE assistant_id = :assistantId ORDER BY end_time DESC")
    suspend fun getEpisodesOfAssistant(assistantId: String): List<ChatEpisodeEntity>

    @Query("SELECT * FROM chatepisodeentity WHERE assistant_id = :assistantId ORDER BY end_time DESC")
    fun getEpisodesOfAssistantFlow(assistantId: String): Flow<List<ChatEpisodeEntity>>

    @Query("DELETE FROM chatepisodeentity WHERE id = :id")
    suspend fun deleteEpisode(id: Int)

    @Query("DELETE FROM chatepisodeentity WHERE assistant_id = :assistantId")
    suspend fun deleteEpisodesOfAssistant(assistantId: String)
}
