/*
 * Reads and writes rows of radio_audio_assets, grouped by episode. A status column marks one row
 * per episode as CURRENT and one as CURRENT_BACKUP. Callers fetch the current or backup asset and
 * move rows between statuses with updateStatus. Later they collect backups whose expires_at has
 * passed, so those can be removed.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.RadioAudioAssetEntity

@Dao
interface RadioAudioAssetDao {
    /**
     * Newest first by created_at; as a Room Flow it emits again whenever the table changes.
     */
    @Query("SELECT * FROM radio_audio_assets WHERE episode_id = :episodeId ORDER BY created_at DESC")
    fun observeByEpisode(episodeId: String): Flow<List<RadioAudioAssetEntity>>

    @Query("SELECT * FROM radio_audio_assets WHERE episode_id = :episodeId ORDER BY created_at DESC")
    suspend fun getByEpisode(episodeId: String): List<RadioAudioAssetEntity>

    /**
     * Returns null when no row matches; with LIMIT 1 and no ORDER BY, one unspecified row is
     * returned if several carry CURRENT.
     */
    @Query("SELECT * FROM radio_audio_assets WHERE episode_id = :episodeId AND status = 'CURRENT' LIMIT 1")
    suspend fun getCurrent(episodeId: String): RadioAudioAssetEntity?

    @Query("SELECT * FROM radio_audio_assets WHERE episode_id = :episodeId AND status = 'CURRENT_BACKUP' LIMIT 1")
    suspend fun getBackup(episodeId: String): RadioAudioAssetEntity?

    @Query("SELECT * FROM radio_audio_assets WHERE provider_task_id = :taskId AND content_hash = :contentHash LIMIT 1")
    suspend fun getByTaskId(taskId: String, contentHash: String): RadioAudioAssetEntity?

    @Query("SELECT * FROM radio_audio_assets WHERE id = :id")
    suspend fun getById(id: String): RadioAudioAssetEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(asset: RadioAudioAssetEntity)

    /**
     * Also overwrites expires_at, so passing null clears any expiry set earlier.
     */
    @Query("UPDATE radio_audio_assets SET status = :status, expires_at = :expiresAt WHERE id = :id")
    suspend fun updateStatus(id: String, status: String, expiresAt: Long?)

    @Query("DELETE FROM radio_audio_assets WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM radio_audio_assets WHERE episode_id = :episodeId")
    suspend fun deleteByEpisode(episodeId: String)

    @Query("DELETE FROM radio_audio_assets")
    suspend fun deleteAll()

    /**
     * Only backups with a non-null expiry strictly before now match, so an asset whose expires_at
     * equals now is kept until a later call.
     */
    @Query("SELECT * FROM radio_audio_assets WHERE expires_at IS NOT NULL AND expires_at < :now AND status = 'CURRENT_BACKUP'")
    suspend fun getExpiredBackups(now: Long): List<RadioAudioAssetEntity>

    @Query("SELECT * FROM radio_audio_assets")
    suspend fun getAll(): List<RadioAudioAssetEntity>
}
