/*
 * Looks up the WorkInfo entries for one unique work name by blocking on the future, and returns an
 * empty list if the lookup throws.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineScope

internal class ExistingWorkLoader(
    private val manager: WorkManager,
    private val uniqueName: String,
) {
    suspend operator fun invoke(scope: CoroutineScope): List<WorkInfo> =
        runCatching {
            manager.getWorkInfosForUniqueWork(uniqueName).get()
        }.getOrNull().orEmpty()
}
