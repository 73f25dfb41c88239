/*
 * Room access to embeddings kept per memory, memory type and embedding model.
 */
package me.quanebex.rikkahub.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import me.quanebex.rikkahub.core.data.db.entity.EmbeddingCacheEntity

@Dao
interface EmbeddingCacheDAO {
    @Query(
        "SELECT * FROM embedding_cache WHERE memory_id = :memoryId AND memory_type = :memoryType " +
            "AND model_id = :modelId"
    )
    /**
     * Returns null when no row matches all three keys. If several rows match, the query has no
     * ORDER BY, so which one comes back is not fixed.
     */
    suspend fun getEmbedding(memoryId: Int, memoryType: Int, modelId: String): EmbeddingCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEmbedding(cache: EmbeddingCacheEntity)

    /**
     * Drops the embeddings of every model for that memory, since model_id is not in the filter.
     */
    @Query("DELETE FROM embedding_cache WHERE memory_id = :memoryId AND memory_type = :memoryType")
    suspend fun deleteEmbeddingsOf(memoryId: Int, memoryType: Int)
}
