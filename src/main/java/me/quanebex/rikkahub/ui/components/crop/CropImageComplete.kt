/*
 * Finishes a crop by reading the current crop rectangle and original size, passing them to
 * cropAndSaveImage, and sending the outcome to one of two callbacks.
 */
package me.quanebex.rikkahub.ui.components.crop

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size

internal suspend fun completeCropImage(
    context: Context,
    originalBitmap: Bitmap,
    onCropComplete: (Uri) -> Unit,
    onCancel: () -> Unit,
    cropArea: MutableState<Rect>,
    originalSize: MutableState<Size>
) {
    val currentCropArea = cropArea.value
    val currentOriginalSize = originalSize.value

    val success = cropAndSaveImage(
        context = context,
        originalBitmap = originalBitmap,
        cropArea = currentCropArea,
        originalSize = currentOriginalSize
    )
    // A null result goes to onCancel, so a completed call invokes one callback or the other, never
    // both.
    if (success != null) {
        onCropComplete(success)
    } else {
        onCancel()
    }
}
