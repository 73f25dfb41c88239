/*
 * Provides the HugeIcons object that the stroke icons extend, and the helper that builds each one
 * as a 24 by 24 dp vector whose viewport units equal dp.
 */
package me.quanebex.hugeicons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** 图标集合；每个图标是 `stroke` 包里 HugeIcons 的扩展属性。 */
object HugeIcons

/** 24×24 的图标，画面是一个实心矩形（占位图形）。 */
internal fun solidRectIcon(name: String, left: Float, top: Float, right: Float, bottom: Float): ImageVector =
    ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        // The corners are traced clockwise from (left, top), then closed and filled black.
        // Example: 9, 3, 15, 21 gives a 6 by 18 box centred across the width.
        path(fill = SolidColor(Color.Black)) {
            moveTo(left, top)
            lineTo(right, top)
            lineTo(right, bottom)
            lineTo(left, bottom)
            close()
        }
    }.build()
