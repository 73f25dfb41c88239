/*
 * Reads and updates radio episodes, grouped by channel and by creator agent, with publish moving a
 * row to PUBLISHED. Lists sort by COALESCE(published_at, updated_at), so rows without a publish
 * time fall back to their last edit time. Each narrow update touches one column plus updated_at.
 * The exception is updateLiked, which leaves updated_at unchanged and so does not reorder drafts.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity

@Dao
interface RadioEpisodeDao {
    /**
     * Example: an episode published at 100 and edited at 300 sorts by 100, while one never
     * published and edited at 200 sorts by 200 and lists above it.
     */
    @Query("SELECT * FROM radio_episodes WHERE channel_id = :channelId ORDER BY COALESCE(published_at, updated_at) DESC")
    fun observeByChannel(channelId: String): Flow<List<RadioEpisodeEntity>>

    @Query("SELECT * FROM radio_episodes WHERE id = :id")
    fun observeById(id: String): Flow<RadioEpisodeEntity?>

    @Query("SELECT * FROM radio_episodes WHERE id = :id")
    suspend fun getById(id: String): RadioEpisodeEntity?

    @Query("SELECT * FROM radio_episodes WHERE channel_id = :channelId ORDER BY COALESCE(published_at, updated_at) DESC")
    suspend fun getByChannel(channelId: String): List<RadioEpisodeEntity>

    /**
     * Filters creator_id against the agentId argument; the result is null when that agent has no
     * published episode.
     */
    @Query("SELECT * FROM radio_episodes WHERE creator_id = :agentId AND status = 'PUBLISHED' ORDER BY COALESCE(published_at, updated_at) DESC LIMIT 1")
    suspend fun getLatestPublishedByAgent(agentId: String): RadioEpisodeEntity?

    @Query("SELECT * FROM radio_episodes WHERE creator_id = :agentId AND status = 'PUBLISHED' ORDER BY COALESCE(published_at, updated_at) DESC LIMIT 1")
    fun observeLatestPublishedByAgent(agentId: String): Flow<RadioEpisodeEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(episode: RadioEpisodeEntity)

    /**
     * Sets status, both timestamps and visibility in one statement; publishedAt and updatedAt come
     * from the caller separately and may differ.
     */
    @Query("UPDATE radio_episodes SET status = 'PUBLISHED', published_at = :publishedAt, updated_at = :updatedAt, visibility = :visibility WHERE id = :id")
    suspend fun publish(id: String, publishedAt: Long, updatedAt: Long, visibility: String)

    @Query("UPDATE radio_episodes SET content = :content, updated_at = :updatedAt WHERE id = :id")
    suspend fun updateContent(id: String, content: String, updatedAt: Long)

    @Query("UPDATE radio_episodes SET title = :title, updated_at = :updatedAt WHERE id = :id")
    suspend fun updateTitle(id: String, title: String, updatedAt: Long)

    @Query("UPDATE radio_episodes SET visibility = :visibility, updated_at = :updatedAt WHERE id = :id")
    suspend fun updateVisibility(id: String, visibility: String, updatedAt: Long)

    /**
     * The flag is stored as an integer, and observeLiked matches only the value 1, so other
     * nonzero values do not count as liked.
     */
    @Query("UPDATE radio_episodes SET is_liked = :liked WHERE id = :id")
    suspend fun updateLiked(id: String, liked: Int)

    @Query("SELECT * FROM radio_episodes WHERE is_liked = 1 AND status = 'PUBLISHED' ORDER BY COALESCE(published_at, updated_at) DESC")
    fun observeLiked(): Flow<List<RadioEpisodeEntity>>

    /**
     * Drafts sort by updated_at alone, so the most recently edited draft comes first.
     */
    @Query("SELECT * FROM radio_episodes WHERE status = 'DRAFT' ORDER BY updated_at DESC")
    fun observeDrafts(): Flow<List<RadioEpisodeEntity>>

    @Query("SELECT * FROM radio_episodes")
    suspend fun getAll(): List<RadioEpisodeEntity>

    @Query("DELETE FROM radio_episodes WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM radio_episodes WHERE channel_id = :channelId")
    suspend fun deleteByChannel(channelId: String)

    @Query("SELECT * FROM radio_episodes WHERE status = 'PUBLISHED' ORDER BY COALESCE(published_at, updated_at) DESC LIMIT 1")
    suspend fun getLatestPublished(): RadioEpisodeEntity?

    @Query("SELECT COUNT(*) FROM radio_episodes WHERE channel_id = :channelId")
    suspend fun countByChannel(channelId: String): Int
}
