/*
 * Passes each call straight to GenMediaDAO with no caching or checks, so every method returns
 * whatever the DAO returns.
 */
package me.quanebex.rikkahub.core.data.db.repository

import me.quanebex.rikkahub.core.data.db.dao.GenMediaDAO
import me.quanebex.rikkahub.core.data.db.entity.GenMediaEntity

/**
 * The images the image-generation tool made.
 */
class GenMediaRepository(private val dao: GenMediaDAO) {
    suspend fun insert(media: GenMediaEntity): Long = dao.insert(media)

    /** Newest first. */
    suspend fun getAllMedia(): List<GenMediaEntity> = dao.getAllMedia()

    suspend fun delete(id: Int) = dao.delete(id)
}
