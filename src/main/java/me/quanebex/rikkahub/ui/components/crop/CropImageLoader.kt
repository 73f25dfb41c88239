/*
 * Decodes the image at a content URI, fixes its orientation, and stores it as both the original
 * and displayed bitmap along with its width-to-height ratio.
 */
package me.quanebex.rikkahub.ui.components.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.utils.ImageUtils

internal fun loadCropImage(
    context: Context,
    sourceUri: Uri,
    onCancel: () -> Unit,
    originalBitmap: MutableState<Bitmap?>,
    displayBitmap: MutableState<Bitmap?>,
    aspectRatio: MutableFloatState
) {
    try {
        // With no stream the block is skipped, leaving the states unset and onCancel uncalled.
        context.contentResolver.openInputStream(sourceUri)?.use { stream ->
            val bitmap = BitmapFactory.decodeStream(stream)
            // A failed decode yields null, so this assertion throws and the catch calls onCancel.
            val correctedBitmap = ImageUtils.correctImageOrientation(context, sourceUri, bitmap!!)
            originalBitmap.value = correctedBitmap
            displayBitmap.value = correctedBitmap
            aspectRatio.floatValue = correctedBitmap.width.toFloat() / correctedBitmap.height
        }
    } catch (e: Exception) {
        e.printStackTrace()
        onCancel()
    }
}
