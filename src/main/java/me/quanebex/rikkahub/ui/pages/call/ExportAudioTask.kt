/*
 * Wraps a single call to the view model's public-downloads export so that it can run as a
 * suspendable block that returns the ExportResult.
 */
package me.quanebex.rikkahub.ui.pages.call

import java.io.File
import kotlinx.coroutines.CoroutineScope

/** [CallDetailVM.saveForever] 中把录音导出到公共下载目录 */
class ExportAudioTask(
    private val vm: CallDetailVM,
    private val sourceFile: File,
    private val assistantDisplayName: String
) {
    suspend operator fun invoke(scope: CoroutineScope): ExportResult =
        vm.exportAudioToPublicDownloads(sourceFile, assistantDisplayName)
}
