/*
 * Adds the Tick02 icon, a 14 by 14 box that is built on the first read and cached after that.
 */
package me.quanebex.hugeicons.stroke

import androidx.compose.ui.graphics.vector.ImageVector
import me.quanebex.hugeicons.HugeIcons
import me.quanebex.hugeicons.solidRectIcon

val HugeIcons.Tick02: ImageVector
    get() = _Tick02 ?: solidRectIcon("Tick02", 5f, 5f, 19f, 19f).also { _Tick02 = it }

private var _Tick02: ImageVector? = null
