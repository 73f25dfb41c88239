/*
 * On release, an offset beyond the unlock threshold hands off to appToastItemSwipeOff with the
 * drag's direction; anything else clears the unlocked state and springs back to 0.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import kotlin.math.abs

internal suspend fun releaseSwipe(
    offsetX: Animatable<Float, AnimationVector1D>,
    unlockThresholdPx: Float,
    haptics: PremiumHaptics,
    scope: CoroutineScope,
    isFlying: MutableState<Boolean>,
    isDismissed: MutableState<Boolean>,
    onDismiss: () -> Unit,
    screenWidthPx: Float,
    alpha: Animatable<Float, AnimationVector1D>,
    isUnlocked: MutableState<Boolean>,
) {
    // The comparison is strict, so an offset equal to the threshold springs back; with threshold
    // 100, an offset of -150 gives dir -1.
    if (abs(offsetX.value) > unlockThresholdPx) {
        val dir = if (offsetX.value > 0) 1f else -1f
        appToastItemSwipeOff(haptics, scope, isFlying, isDismissed, onDismiss, offsetX, screenWidthPx, alpha, dir)
    } else {
        // The thud only fires if unlocked was set, so once per release at most.
        if (isUnlocked.value) {
            haptics.perform(HapticPattern.Thud)
            isUnlocked.value = false
        }
        // The 0.55 damping overshoots 0 slightly before settling.
        offsetX.animateTo(0f, spring(dampingRatio = 0.55f, stiffness = Spring.StiffnessLow))
    }
}
