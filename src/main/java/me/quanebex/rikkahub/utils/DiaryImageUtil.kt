package me.quanebex.rikkahub.utils

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Stores the pictures of diaries in the app's files, one folder per diary.
 */
object DiaryImageUtil {
    /**
     * Writes [bitmap] as a JPEG and returns its absolute path, which the diary keeps.
     */
    suspend fun saveDiaryImage(context: Context, diaryId: String, imageId: String, bitmap: Bitmap): String =
        withContext(Dispatchers.IO) {
            val dir = File(context.filesDir, "diary_images/$diaryId").apply { mkdirs() }
            val file = File(dir, "$imageId.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.absolutePath
        }
}
