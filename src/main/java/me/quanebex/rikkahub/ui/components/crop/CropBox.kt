/*
 * Draws an interactive crop rectangle over media that is letterboxed into a container, and reports
 * the crop relative to the fitted media. The fitted media size and the crop's left, top, width and
 * height are saveable state in container coordinates. Drag gestures change that state, both
 * drawing layers read it, and an effect converts it to media-relative values for onAreaChanged
 * whenever any part changes. One layer darkens the media outside the crop; the other draws the
 * border, thirds grid and corner handles and owns the gesture detector. Each drag locks onto one
 * region (whole box, a corner or an edge), and onCropDone fires when the drag ends.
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
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * mediaAspectRatio is width divided by height. onAreaChanged receives the crop rectangle with its
 * origin at the fitted media's top-left corner, together with the fitted media size. The crop
 * starts as the whole media and is reset to it whenever the ratio or the container size changes.
 */
@Composable
fun CropBox(
    containerWidth: Float,
    containerHeight: Float,
    mediaAspectRatio: Float,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onAreaChanged: (Rect, Size) -> Unit,
    onCropDone: () -> Unit,
) {
    // Keyed on both container sizes, so it is recomputed when either one changes.
    val containerAspectRatio = rememberSaveable(containerWidth, containerHeight) {
        containerWidth / containerHeight
    }
    // Fits the media inside the container while keeping its aspect ratio. If the container is
    // relatively wider than the media, the height fills and the width is scaled; otherwise the
    // width fills. Example: a 1000x800 container (ratio 1.25) with square media (1.0) gives
    // 800x800. With a media ratio of 2.0 the else branch gives 1000x500.
    var originalWidth by rememberSaveable {
        mutableFloatStateOf(
            if (containerAspectRatio > mediaAspectRatio) {
                containerHeight * mediaAspectRatio
            } else {
                containerWidth
            }
        )
    }
    // Uses the same branch test as originalWidth, so the pair always keeps the media's aspect
    // ratio.
    var originalHeight by rememberSaveable {
        mutableFloatStateOf(
            if (containerAspectRatio > mediaAspectRatio) {
                containerHeight
            } else {
                containerWidth / mediaAspectRatio
            }
        )
    }
    // The crop starts as the whole fitted media. From here on, left, top, width and height are
    // measured in container coordinates, not media coordinates.
    var width by rememberSaveable {
        mutableFloatStateOf(originalWidth)
    }
    var height by rememberSaveable {
        mutableFloatStateOf(originalHeight)
    }
    // Centers the crop vertically. With the 1000x500 fit in an 800-high container, top = (800 -
    // 500) / 2 = 150, which is also where the media itself begins.
    var top by rememberSaveable {
        mutableFloatStateOf((containerHeight - height) / 2)
    }
    // With the 800x800 fit in a 1000-wide container, left = (1000 - 800) / 2 = 100.
    var left by rememberSaveable {
        mutableFloatStateOf((containerWidth - width) / 2)
    }

    // rememberSaveable initializers run only once. This effect therefore reapplies the fit and
    // resets the crop to the full media whenever the ratio or container size changes, and any user
    // crop is discarded at that point. On first launch it writes the same values the initializers
    // already set.
    LaunchedEffect(mediaAspectRatio, containerWidth, containerHeight) {
        originalWidth =
            if (containerAspectRatio > mediaAspectRatio) {
                containerHeight * mediaAspectRatio
            } else {
                containerWidth
            }
        originalHeight =
            if (containerAspectRatio > mediaAspectRatio) {
                containerHeight
            } else {
                containerWidth / mediaAspectRatio
            }

        width = originalWidth
        height = originalHeight
        top = (containerHeight - height) / 2
        left = (containerWidth - width) / 2
    }

    // Runs after every change to the crop or the fitted size. It moves from container to media
    // coordinates by subtracting the letterbox offset. Example: container 1000x800, media 800x800,
    // crop left 150, top 40, width 400, height 300. The offset is (100, 0), so the result is
    // Rect(50, 40, 450, 340) with Size(800, 800).
    LaunchedEffect(top, left, width, height, originalWidth, originalHeight) {
        onAreaChanged(
            Rect(
                left - (containerWidth - originalWidth) / 2,
                top - (containerHeight - originalHeight) / 2,
                (left + width - (containerWidth - originalWidth) / 2),
                (top + height - (containerHeight - originalHeight) / 2)
            ),
            Size(originalWidth, originalHeight)
        )
    }

    // Holds the region the current drag is locked to. It uses plain remember, so it is not
    // restored after recreation. None means no drag is running or no region has been hit yet.
    var selectedArea: SelectedCropArea by remember {
        mutableStateOf(SelectedCropArea.None)
    }

    // The thirds grid shows only while a region is being dragged. The color animation below fades
    // it in and out over 350 ms.
    val borderAlpha = if (selectedArea == SelectedCropArea.None) {
        0f
    } else {
        0.6f
    }

    val borderColor by animateColorAsState(
        targetValue = Color.White.copy(alpha = borderAlpha),
        animationSpec = tween(350),
        label = "guideline_color"
    )
    // Used to turn the container sizes into dp for the outer box.
    val density = LocalDensity.current

    // 裁剪框动画
    val cropAlpha by animateFloatAsState(
        targetValue = if (enabled) 1f else 0f,
        animationSpec = CropAnimationConstants.expressiveTween(350),
        label = "crop_alpha"
    )

    // The outer box is 32 dp larger than the container, and both layers are offset by 16 dp. This
    // leaves a margin on every side for the corner handles, which reach past the crop corners.
    Box(
        modifier = Modifier
            .alpha(cropAlpha) // 裁剪框动画
            .background(Color.Transparent)
            .requiredSize(
                width = with(density) { containerWidth.toDp() } + 32.dp, // 扩展容器，给手柄足够空间
                height = with(density) { containerHeight.toDp() } + 32.dp
            ),
    ) {
        // 透明区域用于显示媒体内容
        Box(
            modifier = modifier
                .offset(x = 16.dp, y = 16.dp)
                .size(containerWidth.dp, containerHeight.dp)
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                .drawWithContent {
                    // The mask layer first draws its content. It then lays 75% black over the
                    // fitted media only, leaving the letterbox area outside the media unchanged.
                    // Finally a DstOut rectangle erases the mask inside the crop. DstOut removes
                    // destination pixels under the opaque source, and the Offscreen strategy above
                    // limits that erase to this layer instead of whatever is beneath it.
                    drawContent()

                    // The erased rectangle is inset by half this 4 dp stroke on each side. The
                    // border drawn by the other layer is 4 dp wide and centered on the crop edges,
                    // so the cleared area begins at its inner edge.
                    val strokeWidth = 4.dp.toPx()

                    // 绘制蒙版
                    drawRect(
                        color = Color.Black.copy(alpha = 0.75f),
                        topLeft = Offset(
                            (containerWidth - originalWidth) / 2,
                            (containerHeight - originalHeight) / 2
                        ),
                        size = androidx.compose.ui.geometry.Size(width = originalWidth, height = originalHeight)
                    )

                    // 裁剪部分
                    drawRect(
                        color = Color.White,
                        topLeft = Offset(
                            left + (strokeWidth / 2),
                            top + (strokeWidth / 2)
                        ),
                        size = androidx.compose.ui.geometry.Size(
                            width = width - strokeWidth,
                            height = height - strokeWidth
                        ),
                        blendMode = BlendMode.DstOut
                    )
                }
        )

        // 网格和手柄层
        Box(
            modifier = modifier
                .offset(x = 16.dp, y = 16.dp)
                .size(containerWidth.dp, containerHeight.dp)
                .drawWithContent {
                    drawContent()
                    // The border stroke is centered on the crop edges. The grid lines start and
                    // end half a stroke inside, so they meet the border's inner edge.
                    val strokeWidth = 4.dp.toPx()
                    val cornerRadius = 2.dp.toPx()
                    val lineWidth = 2.dp.toPx()
                    // The outline is exactly the crop rectangle with 2 dp corners. It is always
                    // drawn at 50% white, whether or not anything is selected.
                    val outline = Outline.Rounded(
                        RoundRect(
                            left = left,
                            top = top,
                            right = left + width,
                            bottom = top + height,
                            cornerRadius = CornerRadius(cornerRadius)
                        )
                    )
                    val borderStroke = Stroke(width = strokeWidth)
                    drawOutline(outline, color = Color.White.copy(alpha = 0.5f), style = borderStroke)

                    // 绘制网格线
                    drawLine(
                        color = borderColor,
                        start = Offset(left + (width / 3), top + strokeWidth / 2),
                        end = Offset(left + (width / 3), top + height - strokeWidth / 2),
                        strokeWidth = lineWidth
                    )
                    // Together with the line above, the vertical guides sit at one and two thirds
                    // of the crop width. For example, left 100 and width 600 give x = 300 and x =
                    // 500.
                    drawLine(
                        color = borderColor,
                        start = Offset(left + (width * 2 / 3), top + strokeWidth / 2),
                        end = Offset(left + (width * 2 / 3), top + height - strokeWidth / 2),
                        strokeWidth = lineWidth
                    )
                    // The horizontal guides use the same thirds of the height. These thirds also
                    // bound the middle area that the drag handler treats as a whole-box move.
                    drawLine(
                        color = borderColor,
                        start = Offset(left + strokeWidth / 2, top + (height / 3)),
                        end = Offset(left + width - strokeWidth / 2, top + (height / 3)),
                        strokeWidth = lineWidth
                    )
                    drawLine(
                        color = borderColor,
                        start = Offset(left + strokeWidth / 2, top + (height * 2 / 3)),
                        end = Offset(left + width - strokeWidth / 2, top + (height * 2 / 3)),
                        strokeWidth = lineWidth
                    )

                    // 绘制四个角的手柄
                    val handleStrokeWidth = 6.dp.toPx()

                    // 左上角手柄
                    drawCornerHandle(
                        x = left,
                        y = top,
                        rotation = -90f,
                        strokeWidth = handleStrokeWidth,
                        isSelected = selectedArea == SelectedCropArea.TopLeftCorner
                    )

                    // 右上角手柄
                    drawCornerHandle(
                        x = left + width,
                        y = top,
                        rotation = 0f,
                        strokeWidth = handleStrokeWidth,
                        isSelected = selectedArea == SelectedCropArea.TopRightCorner
                    )

                    // 左下角手柄
                    drawCornerHandle(
                        x = left,
                        y = top + height,
                        rotation = 180f,
                        strokeWidth = handleStrokeWidth,
                        isSelected = selectedArea == SelectedCropArea.BottomLeftCorner
                    )

                    // 右下角手柄
                    drawCornerHandle(
                        x = left + width,
                        y = top + height,
                        rotation = 90f,
                        strokeWidth = handleStrokeWidth,
                        isSelected = selectedArea == SelectedCropArea.BottomRightCorner
                    )
                }
                .run {
                    // When disabled, no detector is attached, so the box only fades out and
                    // ignores touches. Toggling enabled adds or removes the pointerInput, and the
                    // detector with it.
                    if (enabled) {
                        this@run.pointerInput(containerWidth, containerHeight, originalWidth, originalHeight) {
                            // The keys are the sizes, so these offsets are read when the detector
                            // starts and again whenever a size changes. top, left, width and height
                            // are state reads inside the lambdas and stay current on every drag.
                            val currentTopOffset = (containerHeight - originalHeight) / 2
                            // These two values are the letterbox offsets, where the fitted media
                            // starts inside the container. Every bound check below compares
                            // against them.
                            val currentLeftOffset = (containerWidth - originalWidth) / 2
                            // A detector stopped mid-drag (box disabled, sizes changed) calls no
                            // drag callback, so a new one clears the old selection first.
                            selectedArea = SelectedCropArea.None

                            // Each onDrag tests regions in a fixed order: the middle third, the
                            // four corners, then the four edges. Because && binds tighter than ||,
                            // each test reads "region hit while nothing is selected, or selection
                            // already equals that region". The first region hit therefore locks
                            // the rest of the drag to it, even if the pointer later leaves it. A
                            // move that hits nothing while nothing is selected is ignored, and the
                            // next move is tested again.
                            detectDragGestures(
                                onDragEnd = {
                                    selectedArea = SelectedCropArea.None
                                    onCropDone()
                                },
                                onDragCancel = {
                                    selectedArea = SelectedCropArea.None
                                },
                                onDrag = { change, offset ->
                                    val effectMargin = 56.dp.toPx()
                                    val topDistance: Float = abs(top - change.position.y)
                                    val leftDistance: Float = abs(left - change.position.x)
                                    val bottomDistance: Float = abs(top + height - change.position.y)
                                    val rightDistance: Float = abs(left + width - change.position.x)

                                    if (
                                        selectedArea == SelectedCropArea.None &&
                                        change.position.y in (top + height / 3)..(top + height * 2 / 3) &&
                                        change.position.x in (left + width / 3)..(left + width * 2 / 3) ||
                                        selectedArea == SelectedCropArea.Whole
                                    ) {
                                        // 拖动整个裁剪框
                                        if (left + offset.x >= currentLeftOffset && left + offset.x + width <= currentLeftOffset + originalWidth) {
                                            // Each axis moves only if the whole box stays inside
                                            // the media after the step. A step that would cross an
                                            // edge is dropped, not clamped, so the box can stop
                                            // short of the edge. Example: media spans x = 100 to
                                            // 900, left is 480, width 400, dx 30. The right edge
                                            // would reach 910, past 900, so left stays 480.
                                            left += offset.x
                                        }

                                        if (top + offset.y >= currentTopOffset && top + offset.y + height <= currentTopOffset + originalHeight) {
                                            top += offset.y
                                        }

                                        // Writing Whole on every move keeps the lock, so later
                                        // moves skip the middle-third test.
                                        selectedArea = SelectedCropArea.Whole
                                    } else if (
                                        ((topDistance <= effectMargin && topDistance <= bottomDistance) && (leftDistance <= effectMargin && leftDistance <= rightDistance)) &&
                                        selectedArea == SelectedCropArea.None || selectedArea == SelectedCropArea.TopLeftCorner
                                    ) {
                                        // 调整左上角
                                        val heightRest = height - offset.y
                                        // The second condition reduces to heightRest >
                                        // effectMargin, so the new height must exceed 56 dp. The
                                        // new top also may not pass the media top. Top and height
                                        // change together, so the bottom edge stays put. Example
                                        // at 3x density (margin 168 px): height 200 and dy 40 give
                                        // heightRest 160, which fails, so the top does not move.
                                        if (top + offset.y >= currentTopOffset && top + offset.y < top + offset.y + heightRest - effectMargin) {
                                            top += offset.y
                                            height = heightRest
                                        }

                                        val widthRest = width - offset.x
                                        // This is the same rule applied horizontally. Left may not
                                        // pass the media's left edge, the remaining width must
                                        // exceed effectMargin, and the right edge stays fixed.
                                        if (left + offset.x >= currentLeftOffset && left + offset.x < left + offset.x + widthRest - effectMargin) {
                                            left += offset.x
                                            width = widthRest
                                        }

                                        // The corner test required the pointer to be within
                                        // effectMargin of both edges, and no farther from each
                                        // than from the opposite edge. In a box smaller than twice
                                        // the margin, those comparisons pick the nearer side. On
                                        // an exact tie the earlier branch wins, so top beats
                                        // bottom and left beats right.
                                        selectedArea = SelectedCropArea.TopLeftCorner
                                    } else if (
                                        ((bottomDistance <= effectMargin && bottomDistance <= topDistance) && (leftDistance <= effectMargin && leftDistance <= rightDistance)) &&
                                        selectedArea == SelectedCropArea.None || selectedArea == SelectedCropArea.BottomLeftCorner
                                    ) {
                                        // 调整左下角
                                        if (top + height + offset.y <= currentTopOffset + originalHeight && height + offset.y > effectMargin) {
                                            // The bottom edge moves by dy as long as it stays at
                                            // or above the media bottom and the height stays above
                                            // effectMargin. Top is untouched.
                                            height += offset.y
                                        }

                                        val widthRest = width - offset.x
                                        if (left + offset.x >= currentLeftOffset && left + offset.x < left + offset.x + widthRest - effectMargin) {
                                            // Same left-edge rule as the top-left corner: the
                                            // right edge stays fixed and the width must stay above
                                            // effectMargin.
                                            left += offset.x
                                            width = widthRest
                                        }

                                        // Locks the rest of the drag to this corner, so the
                                        // pointer may move well away from it without the handler
                                        // switching regions.
                                        selectedArea = SelectedCropArea.BottomLeftCorner
                                    } else if (
                                        ((topDistance <= effectMargin && topDistance <= bottomDistance) && (rightDistance <= effectMargin && rightDistance <= leftDistance)) &&
                                        selectedArea == SelectedCropArea.None || selectedArea == SelectedCropArea.TopRightCorner
                                    ) {
                                        // 调整右上角
                                        val heightRest = height - offset.y
                                        if (top + offset.y >= currentTopOffset && top + offset.y < top + offset.y + heightRest - effectMargin) {
                                            // Same top-edge rule as the top-left corner: the
                                            // bottom stays fixed and the height must stay above
                                            // effectMargin.
                                            top += offset.y
                                            height = heightRest
                                        }

                                        // The right edge moves by dx while it stays inside the
                                        // media's right side and the width stays above
                                        // effectMargin. Left is unchanged.
                                        if (left + width + offset.x <= currentLeftOffset + originalWidth && width + offset.x > effectMargin) {
                                            width += offset.x
                                        }

                                        selectedArea = SelectedCropArea.TopRightCorner
                                    } else if (
                                        ((bottomDistance <= effectMargin && bottomDistance <= topDistance) && (rightDistance <= effectMargin && rightDistance <= leftDistance)) &&
                                        selectedArea == SelectedCropArea.None || selectedArea == SelectedCropArea.BottomRightCorner
                                    ) {
                                        // 调整右下角
                                        if (top + height + offset.y <= currentTopOffset + originalHeight && height + offset.y > effectMargin) {
                                            // Both bottom-right checks are independent, so one
                                            // axis can stop at a limit while the other keeps
                                            // following the finger.
                                            height += offset.y
                                        }

                                        if (left + width + offset.x <= currentLeftOffset + originalWidth && width + offset.x > effectMargin) {
                                            width += offset.x
                                        }

                                        selectedArea = SelectedCropArea.BottomRightCorner
                                    } else if (
                                        topDistance <= effectMargin && topDistance <= bottomDistance &&
                                        selectedArea == SelectedCropArea.None || selectedArea == SelectedCropArea.TopEdge
                                    ) {
                                        // 调整上边
                                        val heightRest = height - offset.y
                                        // Reached only when no corner matched, so the pointer is
                                        // near the top but not within effectMargin of the nearer
                                        // side. The horizontal position is not otherwise checked
                                        // here.
                                        if (top + offset.y >= currentTopOffset && top + offset.y < top + offset.y + heightRest - effectMargin) {
                                            top += offset.y
                                            height = heightRest
                                        }

                                        selectedArea = SelectedCropArea.TopEdge
                                    } else if (
                                        leftDistance <= effectMargin && leftDistance <= rightDistance &&
                                        selectedArea == SelectedCropArea.None || selectedArea == SelectedCropArea.LeftEdge
                                    ) {
                                        // 调整左边
                                        val widthRest = width - offset.x
                                        // The left edge follows the same width rule as the corners
                                        // that move it, with the right edge fixed.
                                        if (left + offset.x >= currentLeftOffset && left + offset.x < left + offset.x + widthRest - effectMargin) {
                                            left += offset.x
                                            width = widthRest
                                        }

                                        selectedArea = SelectedCropArea.LeftEdge
                                    } else if (
                                        bottomDistance <= effectMargin && bottomDistance <= topDistance &&
                                        selectedArea == SelectedCropArea.None || selectedArea == SelectedCropArea.BottomEdge
                                    ) {
                                        // 调整下边
                                        if (top + height + offset.y <= currentTopOffset + originalHeight && height + offset.y > effectMargin) {
                                            // The bottom edge grows or shrinks within the media's
                                            // bottom limit, with top fixed and the height kept
                                            // above effectMargin.
                                            height += offset.y
                                        }

                                        selectedArea = SelectedCropArea.BottomEdge
                                    } else if (
                                        rightDistance <= effectMargin && rightDistance <= leftDistance &&
                                        selectedArea == SelectedCropArea.None || selectedArea == SelectedCropArea.RightEdge
                                    ) {
                                        // 调整右边
                                        if (left + width + offset.x <= currentLeftOffset + originalWidth && width + offset.x > effectMargin) {
                                            // The right edge grows or shrinks within the media's
                                            // right limit, with left fixed and the width kept
                                            // above effectMargin.
                                            width += offset.x
                                        }

                                        selectedArea = SelectedCropArea.RightEdge
                                    }
                                }
                            )
                        }
                    } else {
                        this@run
                    }
                }
        )
    }
}

/**
 * Draws one L-shaped handle around the crop corner (x, y). The path is built for the top-right
 * corner: a line along the top, a quarter arc, then a line down the right side. It is rotated
 * about (x, y) for the other corners: -90 gives top-left, 90 bottom-right and 180 bottom-left. A
 * selected handle is drawn at 80% opacity instead of full.
 */
private fun DrawScope.drawCornerHandle(
    x: Float,
    y: Float,
    rotation: Float,
    strokeWidth: Float,
    isSelected: Boolean
) {
    val cornerSize = 16.dp.toPx()
    val path = Path()

    // 绘制L型手柄
    val halfCornerSize = cornerSize / 2
    // The handle fills a 16 dp square centered on (x, y), so its arms lie 8 dp outside the crop
    // edges.
    val left = x - halfCornerSize
    val top = y - halfCornerSize

    path.moveTo(left, top)
    path.lineTo(x, top)
    // The arc's rect is that square, so the arc is a quarter circle around (x, y). It starts at
    // 270 degrees, which points straight up because y grows downward, and sweeps 90 degrees
    // clockwise to (x + half, y). It begins exactly where the line above ended, so forceMoveTo =
    // false joins them with no gap.
    path.arcTo(
        rect = Rect(
            left = left,
            top = top,
            right = x + halfCornerSize,
            bottom = y + halfCornerSize
        ),
        startAngleDegrees = 270f,
        sweepAngleDegrees = 90f,
        forceMoveTo = false
    )
    // Finishes the right-hand arm at the square's bottom-right, which makes the path symmetric
    // about the square's diagonal.
    path.lineTo(x + halfCornerSize, y + halfCornerSize)

    // The path's bounds span the whole 16 dp square, so the pivot works out to (x, y). Each
    // rotation therefore turns the handle about the crop corner itself.
    val rectBounds = path.getBounds()
    val pivotX = rectBounds.left + (rectBounds.right - rectBounds.left) / 2f
    val pivotY = rectBounds.top + (rectBounds.bottom - rectBounds.top) / 2f

    // 备份当前的变换矩阵
    val canvas = drawContext.canvas
    val size = drawContext.size
    // save and restore limit the rotation to this handle. The finally block restores the canvas
    // even if drawPath throws, so the next handle is never drawn rotated.
    canvas.save()

    try {
        drawContext.transform.rotate(rotation, Offset(pivotX, pivotY))
        drawPath(
            path = path,
            color = Color.White.copy(alpha = if (isSelected) 0.8f else 1f),
            style = Stroke(
                width = strokeWidth,
                cap = StrokeCap.Round
            )
        )
    } finally {
        // 确保无论如何都要恢复变换矩阵
        canvas.restore()
        // Puts back the draw size read before the transform was applied.
        drawContext.size = size
    }
}
