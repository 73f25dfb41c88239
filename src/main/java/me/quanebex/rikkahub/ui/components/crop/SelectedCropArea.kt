/*
 * Which part of the crop frame a drag has taken hold of: nothing, the whole frame (to move it), one
 * of its four corners or one of its four edges (to resize it from there).
 */
package me.quanebex.rikkahub.ui.components.crop

enum class SelectedCropArea {
    None,
    Whole,
    TopLeftCorner,
    TopRightCorner,
    BottomLeftCorner,
    BottomRightCorner,
    TopEdge,
    LeftEdge,
    BottomEdge,
    RightEdge,
}
