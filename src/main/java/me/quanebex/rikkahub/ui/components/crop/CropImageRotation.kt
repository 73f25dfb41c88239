/*
 * Rebuilds the displayed bitmap by rotating the untouched original by the total quarter-turn
 * count, then updates the aspect ratio to match.
 */
package me.quanebex.rikkahub.ui.components.crop

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal fun rotateCropImage(
    original: Bitmap,
    rotationCount: MutableIntState,
    displayBitmap: MutableState<Bitmap?>,
    aspectRatio: MutableFloatState
) {
    // Each rotation step turns the image by a quarter turn
    val newRotation = rotationCount.intValue * 90
    // A count of 5 gives 450, reduced to 90; a negative count keeps its sign, so -1 gives -90.
    val rotation = newRotation % 360

    val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
    val rotated = Bitmap.createBitmap(
        original,
        0,
        0,
        original.width,
        original.height,
        matrix,
        true
    )
    displayBitmap.value = rotated
    // Quarter turns swap the sides, so 4000×3000 becomes 3000×4000 and the ratio becomes 0.75.
    aspectRatio.floatValue = rotated.width.toFloat() / rotated.height
}
