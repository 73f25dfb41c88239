/*
 * Settles an in-progress diary after a run: it is marked PARTIAL if any chunk succeeded, and
 * deleted otherwise.
 */
package me.quanebex.rikkahub.service

 suspend inline fun DiaryWorker.finishDiaryRun(hadAnyChunkSuccess: Boolean, inProgressDiaryId: String?): Result<Unit>? {
    return if (hadAnyChunkSuccess && inProgressDiaryId != null) {
        runCatching { diaryRepo.updateDiaryStatus(inProgressDiaryId, "PARTIAL") }
    } else {
        // Gives null when there is no diary id, because no repository call was attempted.
        inProgressDiaryId?.let { id ->
            runCatching { diaryRepo.deleteDiaryById(id) }
        }
    }
}
