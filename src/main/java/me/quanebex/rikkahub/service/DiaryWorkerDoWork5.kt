/*
 * Turns the end of a diary generation into a WorkManager result. Useful partial text counts as
 * success. A manual run fails and tells the user. A background run is retried.
 */
package me.quanebex.rikkahub.service

import androidx.work.ListenableWorker
import androidx.work.workDataOf
import me.quanebex.rikkahub.R

 suspend inline fun DiaryWorker.finishDiaryGeneration(
    hadAnyChunkSuccess: Boolean,
    generatedContent: String,
    inProgressDiaryId: String?,
    isManual: Boolean,
    errorInfo: String,
    assistantIdStr: String
): ListenableWorker.Result {
    // Both conditions must hold, so text that is only whitespace falls through to the failure
    // branches.
    if (hadAnyChunkSuccess && generatedContent.isNotBlank()) {
        // The partial result is reported even if the status update fails
        if (inProgressDiaryId != null) {
            runCatching { diaryRepo.updateDiaryStatus(inProgressDiaryId, "PARTIAL") }
        }
        // Only manual runs notify the user, and the success output still records the error.
        if (isManual) {
            showSimpleNotification(
                applicationContext.getString(R.string.discover_page_diary_generate_partial, errorInfo),
                assistantIdStr
            )
        }
        return ListenableWorker.Result.success(
            workDataOf(
                "partial" to true,
                "reason" to "partial_on_error",
                "error" to errorInfo
            )
        )
    } else if (isManual) {
        // A manual run's draft is deleted and reported as a failure, with no retry.
        inProgressDiaryId?.let { id -> runCatching { diaryRepo.deleteDiaryById(id) } }
        showSimpleNotification(
            applicationContext.getString(R.string.diary_generate_failed, errorInfo),
            assistantIdStr
        )
        return ListenableWorker.Result.failure(workDataOf("error" to errorInfo))
    } else {
        inProgressDiaryId?.let { id -> runCatching { diaryRepo.deleteDiaryById(id) } }
        // runAttemptCount 0, 1 and 2 give retry; from 3 on the run fails without output data. The
        // draft is deleted before each retry.
        return if (runAttemptCount < 3) ListenableWorker.Result.retry() else ListenableWorker.Result.failure()
    }
}
