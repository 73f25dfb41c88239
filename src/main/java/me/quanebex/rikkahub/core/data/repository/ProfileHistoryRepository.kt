package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.dao.ProfileHistoryDAO

/**
 * The earlier values of the user's and the assistants' profile fields.
 */
class ProfileHistoryRepository(private val dao: ProfileHistoryDAO)
