/*
 * Room access to an assistant's stored memories (MemoryEntity rows): as a flow or a snapshot, by
 * id or ids, and the projection without content that embedding retrieval scores on.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.entity.MemoryEmbeddingProjection
import me.quanebex.rikkahub.core.data.db.entity.MemoryEntity

@Dao
interface MemoryDAO {
    /**
     * Returns the new row's rowid.
     */
    @Insert
    suspend fun insertMemory(memory: MemoryEntity): Long

    /**
     * Matches the row by primary key. A memory whose key matches no row changes nothing.
     */
    @Update
    suspend fun updateMemory(memory: MemoryEntity)

    /**
     * Room runs this again and emits a new list whenever the memoryentity table changes.
     */
    @Query("SELECT * FROM memoryentity WHERE assistant_id = :assistantId")
    fun getMemoriesOfAssistantFlow(assistantId: String): Flow<List<MemoryEntity>>

    @Query("SELECT * FROM memoryentity WHERE assistant_id = :assistantId")
    suspend fun getMemoriesOfAssistant(assistantId: String): List<MemoryEntity>

    @Query("SELECT * FROM memoryentity WHERE id = :id")
    suspend fun getMemoryById(id: Int): MemoryEntity?

    @Query(
        "SELECT id, embedding, embedding_model_id, keywords, type, created_at FROM memoryentity " +
            "WHERE assistant_id = :assistantId"
    )
    /**
     * Selects only the six columns that scoring reads. Full rows for chosen ids can be fetched
     * afterwards with getMemoriesByIds.
     */
    suspend fun getMemoryProjections(assistantId: String): List<MemoryEmbeddingProjection>

    /**
     * Room expands the list into one marker per id. An empty list matches nothing, and the result
     * order is not tied to the order of ids.
     */
    @Query("SELECT * FROM memoryentity WHERE id IN (:ids)")
    suspend fun getMemoriesByIds(ids: List<Int>): List<MemoryEntity>

    @Query("DELETE FROM memoryentity WHERE id = :id")
    suspend fun deleteMemory(id: Int)

    @Query("DELETE FROM memoryentity WHERE assistant_id = :assistantId")
    suspend fun deleteMemoriesOfAssistant(assistantId: String)
}
