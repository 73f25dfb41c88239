/*
 * Adds the Mail01 icon, an 18 by 14 box that is built on the first read and then reused.
 */
package me.quanebex.hugeicons.stroke

import androidx.compose.ui.graphics.vector.ImageVector
import me.quanebex.hugeicons.HugeIcons
import me.quanebex.hugeicons.solidRectIcon

val HugeIcons.Mail01: ImageVector
    get() = _Mail01 ?: solidRectIcon("Mail01", 3f, 5f, 21f, 19f).also { _Mail01 = it }

private var _Mail01: ImageVector? = null
