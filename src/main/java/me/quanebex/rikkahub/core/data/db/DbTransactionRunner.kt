/*
 * Runs a suspending block inside one database transaction and returns the block's result.
 */
package me.quanebex.rikkahub.core.data.db

interface DbTransactionRunner {
    suspend fun <T> runInTransaction(block: suspend () -> T): T
}
