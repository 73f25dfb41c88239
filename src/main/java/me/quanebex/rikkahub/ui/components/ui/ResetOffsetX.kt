/*
 * Springs the horizontal offset back to 0 with 0.6 damping and the default stiffness, suspending
 * until it settles.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun resetOffsetX(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f, spring(dampingRatio = 0.6f))
}
