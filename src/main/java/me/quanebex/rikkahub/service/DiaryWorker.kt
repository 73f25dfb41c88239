/*
 * Asks WorkManager whether a diary generation job for an assistant is still enqueued or running.
 * It checks the manual and the automatic unique work names in turn and stops at the first hit.
 */
package me.quanebex.rikkahub.service

import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "DiaryWorker"
private const val CHUNK_SIZE = 40000
private const val FIRST_CHUNK_TIMEOUT_MS = 360_000L
private const val TOTAL_CHUNK_TIMEOUT_MS = 900_000L
private const val DIARY_MARKDOWN_INSTRUCTION =
    "\n\n---\n**\u65e5\u8bb0\u683c\u5f0f(Markdown):**\n\u4f60\u53ef\u4ee5\u4f7f\u7528markdown\u683c\u5f0f\u7f16\u5199\u4f60\u7684\u65e5\u8bb0~\n"

const val DIARY_MANUAL_WORK_NAME_PREFIX = "diary_gen_"
const val DIARY_AUTO_WORK_NAME_PREFIX = "auto_diary_"

internal suspend fun hasActiveDiaryGenerationTask(
    workManager: WorkManager,
    assistantId: String,
    targetDate: String,
    excludeWorkId: UUID? = null,
): Boolean {
    // The manual name is keyed by assistant only, so any manual job for that assistant counts
    // whatever the targetDate. The automatic name also carries the date.
    val candidateNames = listOf(
        "$DIARY_MANUAL_WORK_NAME_PREFIX$assistantId",
        "$DIARY_AUTO_WORK_NAME_PREFIX${assistantId}_$targetDate",
    )

    candidateNames.forEach { workName ->
        // A failed lookup counts as no work for that name
        val workInfos = withContext(Dispatchers.IO) {
            // get() blocks on the returned future, which is why this runs on the IO dispatcher.
            runCatching { workManager.getWorkInfosForUniqueWork(workName).get() }
                .getOrDefault(emptyList())
        }
        // excludeWorkId lets a caller's own work be skipped. Blocked, finished or cancelled work
        // is ignored.
        val hasActiveWork = workInfos.any { workInfo ->
            workInfo.id != excludeWorkId &&
                (workInfo.state == WorkInfo.State.ENQUEUED || workInfo.state == WorkInfo.State.RUNNING)
        }
        if (hasActiveWork) {
            return true
        }
    }

    return false
}
