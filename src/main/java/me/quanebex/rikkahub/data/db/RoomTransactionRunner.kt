/*
 * Adapts the core DbTransactionRunner interface to Room transactions.
 */
package me.quanebex.rikkahub.data.db

import androidx.room.withTransaction
import me.quanebex.rikkahub.core.data.db.DbTransactionRunner

/**
 * Runs [block] inside a Room transaction on the given [AppDatabase], so that all database work
 * done in the block either commits or rolls back together.
 */
class RoomTransactionRunner(private val db: AppDatabase) : DbTransactionRunner {
    /**
     * Delegates to Room's suspending withTransaction and returns whatever block returns.
     */
    override suspend fun <T> runInTransaction(block: suspend () -> T): T =
        db.withTransaction { block() }
}
