/*
 * The app's shapes in one place, so cards, dialogs, sheets, menus and buttons round their corners
 * the same way on every page. Grouped list rows take their corners from ItemPosition instead.
 */
package me.quanebex.rikkahub.ui.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

object AppShapes {
    /** Page cards and the FAB. */
    val cardLarge: Shape = RoundedCornerShape(24.dp)

    /** Cards inside lists and chat bubbles' inner panels. */
    val cardMedium: Shape = RoundedCornerShape(16.dp)

    /** Small tiles such as the stacked context indicators. */
    val indicator: Shape = RoundedCornerShape(6.dp)

    /** A single small row or banner that sits among settings rows. */
    val listItemSmall: Shape = RoundedCornerShape(12.dp)

    /** Dropdown menus and square-ish buttons. */
    val buttonSquared: Shape = RoundedCornerShape(12.dp)

    val buttonPill: Shape = CircleShape

    val dialog: Shape = RoundedCornerShape(28.dp)

    val bottomSheet: Shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)
}
