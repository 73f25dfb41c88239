/*
 * A grouped-list row that is deleted by swiping it to the start. The row follows the finger; past
 * a threshold it unlocks (with a Pop), and letting go then throws it off and calls onDelete, while
 * letting go before the threshold springs it back (with a Thud if it had been unlocked). Each drag
 * step reports the row's offset and whether it is unlocked, so the rows beside it can follow by a
 * fraction (neighborOffset) and the list feels joined like a chain.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics

/**
 * 物理滑动删除容器
 *
 * - position 决定圆角：组的首尾用 cornerRadius，组内相邻处用 innerCornerRadius；传 0.dp 时由内容自行绘制形状
 * - content 收到计算好的 Shape
 * - enabled=false 时不响应滑动（例如不可删除的主 Agent）
 * - onDrag(offset, unlocked)：每次拖动回报当前总偏移与是否已越过删除阈值；onDragEnd：松手
 */
@Composable
fun PhysicsSwipeToDelete(
    modifier: Modifier = Modifier,
    onDelete: () -> Unit,
    enabled: Boolean = true,
    position: ItemPosition = ItemPosition.ONLY,
    cornerRadius: Dp = 24.dp,
    innerCornerRadius: Dp = 10.dp,
    neighborOffset: Float = 0f,
    onDrag: (Float, Boolean) -> Unit = { _, _ -> },
    onDragEnd: () -> Unit = {},
    content: @Composable (Shape) -> Unit,
) {
    val haptics = rememberPremiumHaptics()
    val scope = rememberCoroutineScope()
    val offsetX = remember { Animatable(0f) }
    val isUnlocked = remember { mutableStateOf(false) }
    val widthPx = remember { mutableStateOf(0f) }
    // The gesture outlives recompositions (the neighbours' offsets recompose the list on every
    // step), so it reads the newest callbacks instead of restarting on each new lambda.
    val currentOnDelete by rememberUpdatedState(onDelete)
    val currentOnDrag by rememberUpdatedState(onDrag)
    val currentOnDragEnd by rememberUpdatedState(onDragEnd)

    val shape = remember(position, cornerRadius, innerCornerRadius) {
        when (position) {
            ItemPosition.FIRST -> RoundedCornerShape(
                topStart = cornerRadius, topEnd = cornerRadius,
                bottomEnd = innerCornerRadius, bottomStart = innerCornerRadius,
            )
            ItemPosition.LAST -> RoundedCornerShape(
                topStart = innerCornerRadius, topEnd = innerCornerRadius,
                bottomEnd = cornerRadius, bottomStart = cornerRadius,
            )
            ItemPosition.MIDDLE -> RoundedCornerShape(innerCornerRadius)
            ItemPosition.ONLY -> RoundedCornerShape(cornerRadius)
        }
    }

    val gestureModifier = if (enabled) {
        Modifier.pointerInput(Unit) {
            detectHorizontalDragGestures(
                onDragEnd = {
                    currentOnDragEnd()
                    scope.launch {
                        if (isUnlocked.value) {
                            isUnlocked.value = false
                            offsetX.animateTo(-widthPx.value, spring(stiffness = Spring.StiffnessMediumLow))
                            currentOnDelete()
                            // The row may stay in the list (undo, or a list that refuses the
                            // delete), so it comes back to rest without animating.
                            offsetX.snapTo(0f)
                        } else {
                            offsetX.animateTo(0f, spring(dampingRatio = 0.55f, stiffness = Spring.StiffnessLow))
                        }
                    }
                },
                onDragCancel = {
                    isUnlocked.value = false
                    currentOnDragEnd()
                    scope.launch { offsetX.animateTo(0f, spring(dampingRatio = 0.55f, stiffness = Spring.StiffnessLow)) }
                },
                onHorizontalDrag = { change, dragAmount ->
                    change.consume()
                    // Only towards the start; the other way is held at rest.
                    val target = (offsetX.value + dragAmount).coerceAtMost(0f)
                    val unlocked = -target > widthPx.value * 0.35f
                    if (unlocked != isUnlocked.value) {
                        isUnlocked.value = unlocked
                        haptics.perform(if (unlocked) HapticPattern.Pop else HapticPattern.Thud)
                    }
                    scope.launch { offsetX.snapTo(target) }
                    currentOnDrag(target, unlocked)
                },
            )
        }
    } else {
        Modifier
    }

    Box(
        modifier = modifier
            .onSizeChanged { widthPx.value = it.width.toFloat() }
            .graphicsLayer { translationX = neighborOffset }
            .then(gestureModifier),
    ) {
        // The delete zone under the row shows only while the row is moved aside.
        if (offsetX.value != 0f) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clip(shape)
                    .background(MaterialTheme.colorScheme.errorContainer),
                contentAlignment = Alignment.CenterEnd,
            ) {
                Icon(
                    imageVector = Icons.Rounded.Delete,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 24.dp),
                    tint = MaterialTheme.colorScheme.onErrorContainer,
                )
            }
        }
        Box(modifier = Modifier.graphicsLayer { translationX = offsetX.value }) {
            content(shape)
        }
    }
}
