/*
 * The app's toaster. AppToasterState keeps the toasts on screen; any code that holds it (pages,
 * click actions, flow collectors, suspend jobs) calls show() to add one, with a type that picks
 * its icon and an optional action such as Undo. AppToaster draws them at the top of the screen:
 * each drops in with a spring, leaves again after its time, and can be swiped sideways past a
 * threshold to throw it off early.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Error
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics
import me.quanebex.rikkahub.ui.theme.AppShapes
import me.quanebex.rikkahub.ui.theme.extendColors
import kotlin.math.abs

enum class ToastType {
    Normal,
    Info,
    Success,
    Warning,
    Error,
}

/** A button on a toast; tapping it runs [onClick] and closes the toast. */
class ToastAction(
    val label: String,
    val onClick: () -> Unit,
)

class AppToast(
    val id: Long,
    val message: String,
    val type: ToastType,
    val action: ToastAction?,
)

/**
 * 全局 Toast 状态
 *
 * - `toaster.show("已保存")`
 * - `toaster.show(msg, ToastType.Error)`
 * - `toaster.show(msg, action = ToastAction(label = "撤销", onClick = { ... }))`
 *
 * show 不是 Composable，可在点击回调、协程、Flow 收集中直接调用
 */
@Stable
class AppToasterState {
    private val _toasts = mutableStateListOf<AppToast>()
    private var nextId = 0L

    /** The toasts on screen, oldest first. */
    val toasts: List<AppToast> get() = _toasts

    fun show(message: String, type: ToastType = ToastType.Normal, action: ToastAction? = null) {
        val toast = synchronized(this) { AppToast(nextId++, message, type, action) }
        _toasts.add(toast)
        // Only a few stay stacked; the oldest makes room.
        while (_toasts.size > MAX_VISIBLE) _toasts.removeAt(0)
    }

    fun dismiss(id: Long) {
        _toasts.removeAll { it.id == id }
    }

    private companion object {
        const val MAX_VISIBLE = 3
    }
}

/** How long a toast stays; one with an action stays longer so there is time to tap it. */
private fun AppToast.durationMillis(): Long = if (action != null) 6_000L else 3_000L

/**
 * Draws the toasts of [state] over the app, stacked from the top of the screen.
 */
@Composable
fun AppToaster(
    state: AppToasterState,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        state.toasts.forEach { toast ->
            key(toast.id) {
                AppToastItem(toast = toast, onDismiss = { state.dismiss(toast.id) })
            }
        }
    }
}

@Composable
private fun AppToastItem(
    toast: AppToast,
    onDismiss: () -> Unit,
) {
    val haptics = rememberPremiumHaptics()
    val scope = rememberCoroutineScope()
    val screenWidthPx = with(LocalDensity.current) { LocalConfiguration.current.screenWidthDp.dp.toPx() }
    val unlockThresholdPx = screenWidthPx * 0.3f

    val offsetX = remember { Animatable(0f) }
    val offsetY = remember { Animatable(-200f) }
    val alpha = remember { Animatable(0f) }
    val scale = remember { Animatable(0.8f) }
    val isFlying = remember { mutableStateOf(false) }
    val isDismissed = remember { mutableStateOf(false) }
    val isUnlocked = remember { mutableStateOf(false) }
    val isDragging = remember { mutableStateOf(false) }

    LaunchedEffect(toast.id) {
        // Drop in from above the screen.
        launch { alpha.animateAlphaToVisible() }
        launch { scale.animateScaleToRest() }
        offsetY.animateOffsetYToRest()
        delay(toast.durationMillis())
        // A finger on the toast holds it until it is let go.
        snapshotFlow { isDragging.value }.first { !it }
        if (isFlying.value || isDismissed.value) return@LaunchedEffect
        launch { alpha.animateTo(0f) }
        launch { scale.animateScaleDown() }
        offsetY.animateOffsetYOffScreen()
        isDismissed.value = true
        onDismiss()
    }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .graphicsLayer {
                translationX = offsetX.value
                translationY = offsetY.value
                this.alpha = alpha.value.coerceIn(0f, 1f)
                scaleX = scale.value
                scaleY = scale.value
            }
            .pointerInput(toast.id) {
                detectHorizontalDragGestures(
                    onDragStart = { isDragging.value = true },
                    onDragEnd = {
                        isDragging.value = false
                        scope.launch {
                            releaseSwipe(
                                offsetX, unlockThresholdPx, haptics, scope, isFlying, isDismissed,
                                onDismiss, screenWidthPx, alpha, isUnlocked,
                            )
                        }
                    },
                    onDragCancel = {
                        isDragging.value = false
                        isUnlocked.value = false
                        scope.launch { resetOffsetX(offsetX) }
                    },
                    onHorizontalDrag = { change, dragAmount ->
                        if (isFlying.value) return@detectHorizontalDragGestures
                        change.consume()
                        val target = offsetX.value + dragAmount
                        // Crossing the threshold arms the throw-off, with a tick to feel it.
                        if (!isUnlocked.value && abs(target) > unlockThresholdPx) {
                            isUnlocked.value = true
                            haptics.perform(HapticPattern.Tick)
                        }
                        scope.launch { snapOffsetX(offsetX, target) }
                    },
                )
            },
        shape = AppShapes.cardLarge,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
        contentColor = MaterialTheme.colorScheme.onSurface,
        shadowElevation = 6.dp,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ToastIcon(toast.type)
            Text(
                text = toast.message,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            toast.action?.let { action ->
                TextButton(
                    onClick = {
                        action.onClick()
                        isDismissed.value = true
                        onDismiss()
                    },
                ) {
                    Text(action.label)
                }
            }
        }
    }
}

@Composable
private fun ToastIcon(type: ToastType) {
    val (icon, tint) = when (type) {
        ToastType.Normal -> return
        ToastType.Info -> Icons.Rounded.Info to MaterialTheme.colorScheme.primary
        ToastType.Success -> Icons.Rounded.CheckCircle to MaterialTheme.extendColors.green6
        ToastType.Warning -> Icons.Rounded.Warning to MaterialTheme.colorScheme.tertiary
        ToastType.Error -> Icons.Rounded.Error to MaterialTheme.colorScheme.error
    }
    Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
}

/**
 * Throws a released toast off the screen to the side [dir] points at (1 right, -1 left), fading
 * it out meanwhile, then removes it.
 */
internal fun appToastItemSwipeOff(
    haptics: PremiumHaptics,
    scope: CoroutineScope,
    isFlying: MutableState<Boolean>,
    isDismissed: MutableState<Boolean>,
    onDismiss: () -> Unit,
    offsetX: Animatable<Float, AnimationVector1D>,
    screenWidthPx: Float,
    alpha: Animatable<Float, AnimationVector1D>,
    dir: Float,
) {
    isFlying.value = true
    haptics.perform(HapticPattern.Pop)
    scope.launch { alpha.animateTo(0f) }
    scope.launch {
        offsetX.animateTo(
            targetValue = dir * screenWidthPx,
            animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow),
        )
        if (!isDismissed.value) {
            isDismissed.value = true
            onDismiss()
        }
    }
}
