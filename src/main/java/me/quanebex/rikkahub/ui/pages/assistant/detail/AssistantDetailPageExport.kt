/*
 * Writes a pending PNG byte buffer to the output stream of a content URI, then shows a success or
 * failure toast. The caller-owned buffer is cleared afterwards in either case, so the next export
 * starts empty.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.ui.AppToasterState

/**
 * 将 [pendingExportBytes] 写入 [uri] 对应的输出流。
 * 无论成功与否，结束后都会清空待导出缓冲。
 */
internal suspend fun exportPngBytes(
    context: Context,
    uri: Uri,
    toaster: AppToasterState,
    pendingExportBytes: MutableState<ByteArray?>,
) {
    try {
        // use closes the stream even if write throws. A null buffer makes !! throw, and the catch
        // below turns that into the failure toast.
        context.contentResolver.openOutputStream(uri)?.use { os ->
            os.write(pendingExportBytes.value!!)
        }
        toaster.show(context.getString(R.string.export_success))
    } catch (e: Exception) {
        e.printStackTrace()
        // A null exception message is passed to the format string as an empty string.
        toaster.show(context.getString(R.string.assistant_detail_export_failed, e.message ?: ""))
    }
    pendingExportBytes.value = null
}
