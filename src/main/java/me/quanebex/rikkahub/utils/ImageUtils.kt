/*
 * Puts decoded photos upright. The orientation is read from the EXIF data of the source URI,
 * because a decoded Bitmap carries none. The orientation tag is mapped to a rotation or mirror
 * matrix, and a turned copy of the bitmap is drawn.
 */
package me.quanebex.rikkahub.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface

object ImageUtils {
    /**
     * Turns a decoded photo the way its EXIF orientation says, so it shows upright. Without EXIF
     * data, or when the picture is already upright, [bitmap] itself is returned.
     */
    fun correctImageOrientation(context: Context, sourceUri: Uri, bitmap: Bitmap): Bitmap {
        // The source is opened a second time just to read its tags; if it cannot be opened, or has
        // no tag, the photo counts as upright.
        val orientation = context.contentResolver.openInputStream(sourceUri)?.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } ?: ExifInterface.ORIENTATION_NORMAL
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
            // Transpose and transverse are a quarter turn followed by a horizontal mirror; the
            // matrix applies the steps in the order they are posted.
            ExifInterface.ORIENTATION_TRANSPOSE -> { matrix.postRotate(90f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_TRANSVERSE -> { matrix.postRotate(270f); matrix.postScale(-1f, 1f) }
            else -> return bitmap
        }
        // A 4000×3000 photo tagged ROTATE_90 comes out 3000×4000; filtering smooths the pixels of
        // the turned copy.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
