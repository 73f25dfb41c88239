/*
 * Adds the DragDropVertical icon, built on the first read and kept in a file-private variable so
 * later reads return the same ImageVector.
 */
package me.quanebex.hugeicons.stroke

import androidx.compose.ui.graphics.vector.ImageVector
import me.quanebex.hugeicons.HugeIcons
import me.quanebex.hugeicons.solidRectIcon

val HugeIcons.DragDropVertical: ImageVector
    get() = _DragDropVertical ?: solidRectIcon("DragDropVertical", 9f, 3f, 15f, 21f).also { _DragDropVertical = it }

private var _DragDropVertical: ImageVector? = null
