/*
 * Copies a finished audio file into a subfolder of the public Download directory and returns a
 * readable message giving its location. Below Android 10 it writes straight to the filesystem
 * path. From Android 10 on it goes through MediaStore: it inserts a pending entry, streams the
 * bytes into it, then clears the pending flag so the entry becomes visible.
 */
package me.quanebex.rikkahub.data.radio

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/** 将音频导出到公共下载目录（Download/Evolia/ 下），便于文件管理器浏览 */
object RadioAudioExporter {

    /**
     * @return 成功时返回用户可读路径说明；失败抛出异常
     */
    fun exportToPublicDownloads(
        context: Context,
        source: File,
        displayNameBase: String,
    ): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val dir = File(downloads, "Evolia")
            val target = File(dir, source.name)
            target.parentFile?.mkdirs()
            source.copyTo(target, overwrite = true)
            MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), null, null)
            return "已导出到 ${target.absolutePath}"
        }

        // Path separators, characters invalid in file names and whitespace become underscores, and
        // the result is cut to 50 characters; e.g. "My Show: Ep 1" becomes "My_Show__Ep_1", and an
        // empty name falls back to "episode".
        val safeBase = displayNameBase
            .replace(Regex("[\\\\/:*?\"<>|\\s]"), "_")
            .take(50)
            .ifBlank { "episode" }
        val displayName = "${safeBase}_${source.name}"
        val relativePath = "${Environment.DIRECTORY_DOWNLOADS}/Evolia/radio"
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(
                MediaStore.MediaColumns.MIME_TYPE,
                if (source.name.endsWith(".wav", ignoreCase = true)) "audio/wav" else "audio/mp4",
            )
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            // IS_PENDING=1 keeps the entry hidden from other apps while its bytes are still being
            // written.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: error("无法在公共目录创建文件")
        try {
            context.contentResolver.openOutputStream(uri)?.use { out ->
                source.inputStream().use { input -> input.copyTo(out) }
            } ?: error("无法写入公共目录文件")

            // The values are cleared first so the update sends only the pending flag and leaves
            // the other columns unchanged.
            values.clear()
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            context.contentResolver.update(uri, values, null, null)
            // MediaStore indexed the entry when it was inserted, so unlike the direct write above
            // it needs no media scan.
            return "已导出到 Download/Evolia/radio/$displayName"
        } catch (e: Exception) {
            // On any failure the half-written entry is deleted, errors from that delete are
            // ignored, and the original exception is rethrown.
            runCatching { context.contentResolver.delete(uri, null, null) }
            throw e
        }
    }
}
