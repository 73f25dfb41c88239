/*
 * Deletes the exported file at a successful export's new path and returns the outcome wrapped in a
 * Result.
 */
package me.quanebex.rikkahub.ui.pages.call

import java.io.File
import kotlinx.coroutines.CoroutineScope

/** [CallDetailVM.saveForever] 中删除已导出的文件（newPath） */
class ExportCleanup(
    private val result: ExportResult,
) {
    /**
     * A non-Success result fails the cast, so the call returns a failed Result instead of
     * throwing.
     */
    suspend operator fun invoke(scope: CoroutineScope): Result<Boolean> = runCatching {
        File((result as ExportResult.Success).newPath).delete()
    }
}
