package me.quanebex.rikkahub.utils

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Deletes the files a chat copied into the app's own storage. Other addresses (content: or web
 * pictures, files elsewhere) belong to someone else and are left alone.
 */
suspend fun deleteChatFiles(context: Context, uris: List<Uri>) = withContext(Dispatchers.IO) {
    val filesDir = context.filesDir.canonicalPath
    uris.filter { it.scheme == "file" }.forEach { uri ->
        val file = File(uri.path ?: return@forEach)
        if (file.canonicalPath.startsWith(filesDir)) file.delete()
    }
}
