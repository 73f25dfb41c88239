/*
 * Wraps the app-lock DAO so callers can read, store and remove lock rows by package name. Most
 * methods pass straight through. The pause and valid-time updates first look up the package's row
 * and report whether it existed.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.core.data.db.dao.AppLockDAO
import me.quanebex.rikkahub.core.data.db.entity.AppLockEntity

class AppLockRepository(private val appLockDao: AppLockDAO) {

    suspend fun upsertLock(lock: AppLockEntity): Long {
        return appLockDao.upsertLock(lock)
    }

    /**
     * Unlocking deletes the package's lock row rather than flagging it, so a later
     * getByPackageName returns null.
     */
    suspend fun unlockByPackageName(packageName: String) {
        appLockDao.deleteByPackageName(packageName)
    }

    suspend fun getByPackageName(packageName: String): AppLockEntity? {
        return appLockDao.getByPackageName(packageName)
    }

    fun getAllLocks(): Flow<List<AppLockEntity>> {
        return appLockDao.getAllLocks()
    }

    suspend fun getAllLocksOnce(): List<AppLockEntity> {
        return appLockDao.getAllLocksOnce()
    }

    /**
     * Set a pause window for a lock.
     * @param durationMinutes Duration of the pause in minutes.
     * @return The timestamp when the pause ends, or null if no lock exists for the package.
     */
    suspend fun pauseLock(packageName: String, durationMinutes: Int): Long? {
        val lock = appLockDao.getByPackageName(packageName) ?: return null
        // The Long literal makes the product a Long, so large minute counts don't overflow Int.
        // For example, 15 minutes adds 900000 ms to the current wall-clock time.
        val pauseUntil = System.currentTimeMillis() + durationMinutes * 60000L
        appLockDao.updatePauseUntil(packageName, pauseUntil)
        return pauseUntil
    }

    /**
     * Update the valid time window for a locked app.
     * @param packageName The package name of the locked app.
     * @param validTime The new valid time window.
     * @return Whether a lock existed and was updated.
     */
    suspend fun updateValidTime(packageName: String, validTime: String?): Boolean {
        val lock = appLockDao.getByPackageName(packageName) ?: return false
        appLockDao.updateValidTime(packageName, validTime)
        return true
    }

}
