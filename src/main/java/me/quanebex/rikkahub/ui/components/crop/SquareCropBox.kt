/*
 * Draws a square crop selector over a media rectangle fitted inside a container, and lets the user
 * move or resize the square by dragging. The fitted media rectangle (originalWidth by
 * originalHeight, centered in the container) comes from comparing the container and media aspect
 * ratios, and the square starts as the largest square that fits in it, centered. The saved state
 * size, top and left is shared by the drawing lambdas and the drag handler, and every change
 * re-runs an effect that reports the square relative to the media rectangle's top-left, together
 * with the media size. A drag locks onto one region, either the whole square or one corner, at its
 * first matching event and keeps it until onDragEnd or onDragCancel clears it and calls
 * onCropDone.
 */
package me.quanebex.rikkahub.ui.components.crop

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.min

/**
 * A square crop box that can be moved and resized within the media area
 */
@Composable
fun SquareCropBox(
    containerWidth: Float,
    containerHeight: Float,
    mediaAspectRatio: Float,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onAreaChanged: (Rect, Size) -> Unit,
    onCropDone: () -> Unit,
) {
    // Recomputed only when the container dimensions change. A containerHeight of 0 makes the Float
    // division give Infinity, or NaN when the width is also 0, rather than throw.
    val containerAspectRatio = rememberSaveable(containerWidth, containerHeight) {
        containerWidth / containerHeight
    }

    // Fits the media inside the container. A container wider than the media (in aspect ratio)
    // binds by height, otherwise by width. Example: container 1000x800 (ratio 1.25) with media
    // ratio 1.6 binds by width, giving 1000x625. A container 800x1000 (0.8) with media ratio 0.5
    // binds by height, giving 500x1000.
    var originalWidth by rememberSaveable {
        mutableFloatStateOf(if (containerAspectRatio > mediaAspectRatio) containerHeight * mediaAspectRatio else containerWidth)
    }
    var originalHeight by rememberSaveable {
        mutableFloatStateOf(if (containerAspectRatio > mediaAspectRatio) containerHeight else containerWidth / mediaAspectRatio)
    }

    // Side of the largest square inside the media rectangle. It is read only as the initial value
    // of the saved state below; later changes go through the reset effect.
    val originalSquareSize = min(originalWidth, originalHeight)

    // For square crop, we only need size, left, and top
    var size by rememberSaveable {
        // These initializers run only on first composition or when nothing is saved. Centering the
        // square in the container also centers it in the media rectangle, because both are
        // centered on the container.
        mutableFloatStateOf(originalSquareSize)
    }
    var top by rememberSaveable {
        mutableFloatStateOf((containerHeight - originalSquareSize) / 2f)
    }
    var left by rememberSaveable {
        mutableFloatStateOf((containerWidth - originalSquareSize) / 2f)
    }

    // Reset crop area when container size or media aspect ratio changes
    LaunchedEffect(mediaAspectRatio, containerWidth, containerHeight) {
        // containerAspectRatio is keyed on the container size, so it has already been recomputed
        // in composition by the time this effect runs. The effect also runs on first composition
        // and then writes back the same values.
        originalWidth =
            if (containerAspectRatio > mediaAspectRatio) containerHeight * mediaAspectRatio else containerWidth
        originalHeight =
            if (containerAspectRatio > mediaAspectRatio) containerHeight else containerWidth / mediaAspectRatio
        // The square is reset to full size and re-centered. Any user crop is lost whenever the
        // container or media ratio changes.
        val squareSize = min(originalWidth, originalHeight)
        size = squareSize
        top = (containerHeight - size) / 2f
        left = (containerWidth - size) / 2f
    }

    // Report the crop area relative to the media area
    LaunchedEffect(top, left, size, originalWidth, originalHeight) {
        // Offsets of the media rectangle inside the container. Subtracting them turns container
        // coordinates into media coordinates. Example: container 1000x800, media 1000x625, square
        // of 625 at top 87.5 and left 187.5 gives originalTop 87.5 and originalLeft 0, so the
        // reported rect is (187.5, 0, 812.5, 625) with size 1000x625.
        val originalTop = (containerHeight - originalHeight) / 2f
        val originalLeft = (containerWidth - originalWidth) / 2f
        onAreaChanged(
            Rect(
                left = left - originalLeft,
                top = top - originalTop,
                right = left + size - originalLeft,
                bottom = top + size - originalTop
            ),
            Size(originalWidth, originalHeight)
        )
    }

    // Not saved across recreation. It drives the guideline fade and the handle alpha, and it locks
    // which region the current drag edits.
    var selectedArea by remember {
        mutableStateOf(SelectedCropArea.None)
    }

    // Rule-of-thirds lines fade in to 0.6 alpha while any region is being dragged and fade out
    // when the selection returns to None.
    val guidelineColor by animateColorAsState(
        targetValue = Color.White.copy(alpha = if (selectedArea == SelectedCropArea.None) 0f else 0.6f),
        animationSpec = tween(durationMillis = 350),
        label = "guideline_color"
    )

    val density = LocalDensity.current

    // When disabled, the whole box fades out. The pointerInput modifier is dropped at the same
    // time, so the fading box no longer takes gestures.
    val alphaValue by animateFloatAsState(
        targetValue = if (enabled) 1f else 0f,
        animationSpec = CropAnimationConstants.expressiveTween(350),
        label = "crop_alpha"
    )

    // The outer box is 32dp larger than the container. Both inner boxes are offset by 16dp, which
    // places them centered within this margin.
    Box(modifier = Modifier
        .alpha(alphaValue)
        .background(Color.Transparent)
        .requiredSize(
            with(density) { containerWidth.toDp() + 32.dp },
            with(density) { containerHeight.toDp() + 32.dp }
        )
    ) {
        // Dimmed overlay with the crop square cut out
        Box(modifier = modifier
            .offset(16.dp, 16.dp)
            .size(containerWidth.dp, containerHeight.dp)
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithContent {
                drawContent()
                val strokeWidth = 4.dp.toPx()
                // Only the media rectangle is dimmed, not the empty parts of the container around
                // it.
                drawRect(
                    color = Color.Black.copy(alpha = 0.75f),
                    topLeft = Offset((containerWidth - originalWidth) / 2f, (containerHeight - originalHeight) / 2f),
                    size = Size(originalWidth, originalHeight)
                )
                // DstOut erases the dim wherever this rect is drawn. Because of the offscreen
                // layer above, it cuts through only this layer and not content behind it. The
                // half-stroke inset makes the hole end at the inner edge of the 4dp outline drawn
                // by the next box.
                drawRect(
                    color = Color.White,
                    topLeft = Offset(left + strokeWidth / 2f, top + strokeWidth / 2f),
                    size = Size(size - strokeWidth, size - strokeWidth),
                    blendMode = BlendMode.DstOut
                )
            }
        )

        Box(modifier = modifier
            .offset(16.dp, 16.dp)
            .size(containerWidth.dp, containerHeight.dp)
            .drawWithContent {
                drawContent()
                val strokeWidth = 4.dp.toPx()
                val cornerRadius = 2.dp.toPx()
                // Draw the square guideline
                drawOutline(
                    outline = Outline.Rounded(
                        RoundRect(
                            left = left,
                            top = top,
                            right = left + size,
                            bottom = top + size,
                            cornerRadius = CornerRadius(cornerRadius),
                        )
                    ),
                    color = Color.White.copy(alpha = 0.5f),
                    style = Stroke(width = strokeWidth)
                )

                // Rule-of-thirds lines
                val guidelineStroke = 2.dp.toPx()
                // Vertical thirds run from the top edge to the bottom edge, inset by half the
                // outline stroke so they stop at its inner edge.
                drawLine(
                    color = guidelineColor,
                    start = Offset(left + size / 3f, top + strokeWidth / 2f),
                    end = Offset(left + size / 3f, top + size - strokeWidth / 2f),
                    strokeWidth = guidelineStroke
                )
                drawLine(
                    color = guidelineColor,
                    start = Offset(left + size * 2f / 3f, top + strokeWidth / 2f),
                    end = Offset(left + size * 2f / 3f, top + size - strokeWidth / 2f),
                    strokeWidth = guidelineStroke
                )
                // Horizontal thirds, inset the same way at the left and right edges.
                drawLine(
                    color = guidelineColor,
                    start = Offset(left + strokeWidth / 2f, top + size / 3f),
                    end = Offset(left + size - strokeWidth / 2f, top + size / 3f),
                    strokeWidth = guidelineStroke
                )
                drawLine(
                    color = guidelineColor,
                    start = Offset(left + strokeWidth / 2f, top + size * 2f / 3f),
                    end = Offset(left + size - strokeWidth / 2f, top + size * 2f / 3f),
                    strokeWidth = guidelineStroke
                )

                // The helper draws its bracket oriented for a top-right corner. The rotations -90,
                // 0, 180 and 90 turn it to face each of the four corners.
                val handleStroke = 6.dp.toPx()
                // Draw corner handles
                // Top-left corner
                drawSquareCornerHandle(
                    x = left,
                    y = top,
                    rotation = -90f,
                    strokeWidth = handleStroke,
                    isSelected = selectedArea == SelectedCropArea.TopLeftCorner
                )
                // Top-right corner
                drawSquareCornerHandle(
                    x = left + size,
                    y = top,
                    rotation = 0f,
                    strokeWidth = handleStroke,
                    isSelected = selectedArea == SelectedCropArea.TopRightCorner
                )
                // Bottom-left corner
                drawSquareCornerHandle(
                    x = left,
                    y = top + size,
                    rotation = 180f,
                    strokeWidth = handleStroke,
                    isSelected = selectedArea == SelectedCropArea.BottomLeftCorner
                )
                // Bottom-right corner
                drawSquareCornerHandle(
                    x = left + size,
                    y = top + size,
                    rotation = 90f,
                    strokeWidth = handleStroke,
                    isSelected = selectedArea == SelectedCropArea.BottomRightCorner
                )
            }
            .then(
                if (enabled) Modifier.pointerInput(containerWidth, containerHeight, originalWidth, originalHeight) {
                    // These values are read when the pointer-input block starts. The block is keyed
                    // on the container and media sizes, so it restarts when any of them changes.
                    val originalTop = (containerHeight - originalHeight) / 2f
                    val originalLeft = (containerWidth - originalWidth) / 2f
                    // The square's side is never allowed below 80dp while resizing, unless the
                    // media's shorter side is smaller than that.
                    val minSize = min(80.dp.toPx(), min(originalWidth, originalHeight))
                    // A detector stopped mid-drag (box disabled, sizes changed) calls no drag
                    // callback, so a new one clears the old selection first.
                    selectedArea = SelectedCropArea.None
                    // Drag positions are in this box's local coordinates, the same space as left
                    // and top. The callbacks read size, top and left through the state delegates,
                    // so each event sees the values written by the previous one even though the
                    // block is not keyed on them.
                    detectDragGestures(
                        onDragEnd = {
                            selectedArea = SelectedCropArea.None
                            onCropDone()
                        },
                        onDragCancel = {
                            selectedArea = SelectedCropArea.None
                            onCropDone()
                        },
                        onDrag = { change, dragAmount ->
                            val topDistance = abs(top - change.position.y)
                            val leftDistance = abs(left - change.position.x)
                            val bottomDistance = abs(top + size - change.position.y)
                            val rightDistance = abs(left + size - change.position.x)
                            val touchArea = 56.dp.toPx()

                            // Dragging in the middle third moves the whole square
                            val inCenter = change.position.y in (top + size / 3f)..(top + size * 2f / 3f) &&
                                change.position.x in (left + size / 3f)..(left + size * 2f / 3f)

                            when {
                                // Once Whole is selected it stays selected for the rest of the
                                // drag, so the square keeps moving even after the finger leaves
                                // the middle third. The middle third picks Whole only while
                                // nothing is selected, so a resize stays a resize. The clamps keep
                                // the square inside the media rectangle.
                                inCenter && selectedArea == SelectedCropArea.None ||
                                    selectedArea == SelectedCropArea.Whole -> {
                                    // The horizontal clamp keeps the square between the media's
                                    // left and right edges. Example: originalLeft 0, originalWidth
                                    // 1000 and size 625 give a range for left of 0 to 375.
                                    left = (left + dragAmount.x).coerceIn(
                                        originalLeft,
                                        originalWidth + originalLeft - size
                                    )
                                    top = (top + dragAmount.y).coerceIn(
                                        originalTop,
                                        originalHeight + originalTop - size
                                    )
                                    selectedArea = SelectedCropArea.Whole
                                }

                                // Because && binds tighter than ||, a corner is picked only while
                                // nothing is selected and both of its edges are within 56dp and
                                // nearer than the opposite edges, or else it is already selected.
                                // Example: square at left 100, top 100, size 400, touched at (120,
                                // 130): the distances are top 30, bottom 370, left 20 and right
                                // 380, and the point is outside the middle third (233 to 367), so
                                // this corner wins. A touch that matches no branch changes
                                // nothing, and a later event can still pick a region.
                                topDistance <= touchArea && topDistance <= bottomDistance &&
                                    leftDistance <= touchArea && leftDistance <= rightDistance &&
                                    selectedArea == SelectedCropArea.None ||
                                    selectedArea == SelectedCropArea.TopLeftCorner -> {
                                    // The x and y deltas are averaged so that a diagonal drag
                                    // resizes evenly. Dragging up-left is negative and grows the
                                    // square. Example: a delta of (-10, -6) gives avgDelta -8, so
                                    // size grows by 8 while left and top each move by -8.
                                    val avgDelta = (dragAmount.x + dragAmount.y) / 2f
                                    // minSize never exceeds the media's shorter side, so the
                                    // lower bound never exceeds the upper bound.
                                    val newSize = (size - avgDelta).coerceIn(
                                        minSize,
                                        min(originalWidth, originalHeight)
                                    )
                                    // Keep the bottom-right corner fixed
                                    val sizeDiff = size - newSize
                                    val newLeft = left + sizeDiff
                                    val newTop = top + sizeDiff
                                    // If the moved corner would leave the media rectangle, the
                                    // whole step is dropped and the square stays as it was, but
                                    // the selection is still kept.
                                    if (newLeft >= originalLeft && newTop >= originalTop) {
                                        size = newSize
                                        left = newLeft
                                        top = newTop
                                    }
                                    selectedArea = SelectedCropArea.TopLeftCorner
                                }

                                bottomDistance <= touchArea && bottomDistance <= topDistance &&
                                    rightDistance <= touchArea && rightDistance <= leftDistance &&
                                    selectedArea == SelectedCropArea.None ||
                                    selectedArea == SelectedCropArea.BottomRightCorner -> {
                                    // Dragging down-right grows the square. The top-left corner
                                    // stays put, so only size changes, and the step is applied
                                    // only if the right and bottom edges stay within the media.
                                    val avgDelta = (dragAmount.x + dragAmount.y) / 2f
                                    val newSize = (size + avgDelta).coerceIn(
                                        minSize,
                                        min(originalWidth, originalHeight)
                                    )
                                    if (left + newSize <= originalLeft + originalWidth &&
                                        top + newSize <= originalTop + originalHeight
                                    ) {
                                        size = newSize
                                    }
                                    selectedArea = SelectedCropArea.BottomRightCorner
                                }

                                topDistance <= touchArea && topDistance <= bottomDistance &&
                                    rightDistance <= touchArea && rightDistance <= leftDistance &&
                                    selectedArea == SelectedCropArea.None ||
                                    selectedArea == SelectedCropArea.TopRightCorner -> {
                                    // Right and up grow this corner, hence x minus y. Example: a
                                    // delta of (6, -4) gives avgDelta 5, so size grows by 5 and
                                    // top moves up by 5 while left stays.
                                    val avgDelta = (dragAmount.x - dragAmount.y) / 2f
                                    val newSize = (size + avgDelta).coerceIn(
                                        minSize,
                                        min(originalWidth, originalHeight)
                                    )
                                    // Keep the bottom-left corner fixed
                                    val sizeDiff = newSize - size
                                    val newTop = top - sizeDiff
                                    if (newTop >= originalTop && left + newSize <= originalLeft + originalWidth) {
                                        size = newSize
                                        top = newTop
                                    }
                                    selectedArea = SelectedCropArea.TopRightCorner
                                }

                                bottomDistance <= touchArea && bottomDistance <= topDistance &&
                                    leftDistance <= touchArea && leftDistance <= rightDistance &&
                                    selectedArea == SelectedCropArea.None ||
                                    selectedArea == SelectedCropArea.BottomLeftCorner -> {
                                    // Left and down grow this corner. The right edge stays fixed
                                    // because left moves by the same amount that size grows.
                                    val avgDelta = (-dragAmount.x + dragAmount.y) / 2f
                                    val newSize = (size + avgDelta).coerceIn(
                                        minSize,
                                        min(originalWidth, originalHeight)
                                    )
                                    // Keep the top-right corner fixed
                                    val sizeDiff = newSize - size
                                    val newLeft = left - sizeDiff
                                    if (newLeft >= originalLeft && top + newSize <= originalTop + originalHeight) {
                                        size = newSize
                                        left = newLeft
                                    }
                                    selectedArea = SelectedCropArea.BottomLeftCorner
                                }
                            }
                        }
                    )
                } else Modifier)
        )
    }
}

/**
 * Draw a corner handle for the square crop box
 */
private fun DrawScope.drawSquareCornerHandle(
    x: Float,
    y: Float,
    rotation: Float,
    strokeWidth: Float,
    isSelected: Boolean
) {
    // The bracket spans a 16dp box centered on the crop corner, so it extends 8dp beyond the
    // square's edges.
    val handleSize = 16.dp.toPx()
    val handleSize2 = handleSize / 2f

    // Create the path
    val path = Path()
    val left = x - handleSize2
    val top = y - handleSize2
    val right = x + handleSize2
    val bottom = y + handleSize2

    // Path for the top-right orientation: a horizontal stroke along the top from the left edge to
    // the center, a quarter arc from the top of the circle to its right side, then a vertical
    // stroke down to the bottom-right.
    path.moveTo(left, top)
    path.lineTo(x, top)
    path.arcTo(
        rect = Rect(left, top, right, bottom),
        startAngleDegrees = 270.0f,
        sweepAngleDegrees = 90.0f,
        forceMoveTo = false
    )
    path.lineTo(right, bottom)

    // Get path bounds
    val bounds = path.getBounds()
    // The path's bounds are exactly the 16dp box, so this center is (x, y) and rotation pivots on
    // the crop corner itself.
    val centerX = bounds.left + (bounds.right - bounds.left) / 2f
    val centerY = bounds.top + (bounds.bottom - bounds.top) / 2f

    // Apply transformations and draw
    rotate(rotation, Offset(centerX, centerY)) {
        // A selected handle is drawn slightly translucent (0.8 alpha) against the fully opaque
        // idle handles, and round caps soften the stroke ends.
        drawPath(
            path = path,
            color = Color.White.copy(alpha = if (isSelected) 0.8f else 1.0f),
            style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
        )
    }
}
