/*
 * Cuts the chosen area out of the image and saves it: the crop box reports the area in the pixels
 * of the image as shown ([originalSize]), which are scaled to the bitmap's own pixels.
 */
package me.quanebex.rikkahub.ui.components.crop

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import java.io.File
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The file of the cropped image, null when the area is empty or the image could not be saved. */
internal suspend fun cropAndSaveImage(context: Context, originalBitmap: Bitmap, cropArea: Rect, originalSize: Size): Uri? =
    withContext(Dispatchers.IO) {
        try {
            val scaleX = originalBitmap.width / originalSize.width
            val scaleY = originalBitmap.height / originalSize.height
            val left = (cropArea.left * scaleX).toInt().coerceIn(0, originalBitmap.width)
            val top = (cropArea.top * scaleY).toInt().coerceIn(0, originalBitmap.height)
            val right = (cropArea.right * scaleX).toInt().coerceIn(left, originalBitmap.width)
            val bottom = (cropArea.bottom * scaleY).toInt().coerceIn(top, originalBitmap.height)
            if (right == left || bottom == top) return@withContext null
            val cropped = Bitmap.createBitmap(originalBitmap, left, top, right - left, bottom - top)
            val file = File(File(context.cacheDir, "crop").apply { mkdirs() }, "${Uuid.random()}.jpg")
            file.outputStream().use { cropped.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            Uri.fromFile(file)
        } catch (e: Exception) {
            Log.e("CropImage", "crop failed", e)
            null
        }
    }
