/*
 * A filled heart, the mark of favourites (for example the favourite models' section header).
 */
package me.quanebex.rikkahub.ui.components.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

val HeartIcon: ImageVector by lazy {
    ImageVector.Builder(
        name = "Heart",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        path(fill = SolidColor(Color.Black)) {
            // Two lobes meeting in a point at the bottom centre.
            moveTo(12f, 21f)
            curveTo(12f, 21f, 3f, 15.5f, 3f, 9f)
            curveTo(3f, 6.2f, 5.2f, 4f, 7.8f, 4f)
            curveTo(9.6f, 4f, 11.1f, 5f, 12f, 6.4f)
            curveTo(12.9f, 5f, 14.4f, 4f, 16.2f, 4f)
            curveTo(18.8f, 4f, 21f, 6.2f, 21f, 9f)
            curveTo(21f, 15.5f, 12f, 21f, 12f, 21f)
            close()
        }
    }.build()
}
