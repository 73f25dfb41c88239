/*
 * Counts the dangling references dropped from settings when a backup is brought in: search modes
 * pointing past the search services, tags that no longer exist and favorite models whose
 * provider is gone. All counts start at zero.
 */
package me.quanebex.rikkahub.data.sync

data class BackupCleanupResult(
    val invalidSearchModeCount: Int = 0,
    val orphanedTagReferences: Int = 0,
    val orphanedModelReferences: Int = 0,
)
