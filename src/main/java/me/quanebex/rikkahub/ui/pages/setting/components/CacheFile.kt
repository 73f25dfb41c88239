/*
 * Copies a URI's content into a new timestamp-named cache file and returns it.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

internal suspend fun cacheFile(displayName: String, context: Context, purpose: String, uri: Uri): File {
    // No dot falls back to mp3: "clip" gives mp3, "a.b.wav" gives wav.
    val ext = displayName.substringAfterLast('.', "mp3")
    val file = File(context.cacheDir, "minimax_${purpose}_${System.currentTimeMillis()}.$ext")
    context.contentResolver.openInputStream(uri)?.use { input ->
        FileOutputStream(file).use { output -> input.copyTo(output) }
    }
    return file
}
