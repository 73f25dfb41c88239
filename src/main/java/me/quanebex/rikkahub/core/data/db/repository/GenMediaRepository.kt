package me.quanebex.rikkahub.core.data.db.repository

import me.quanebex.rikkahub.core.data.db.dao.GenMediaDAO

/**
 * The images the image-generation tool made.
 */
class GenMediaRepository(private val dao: GenMediaDAO)
