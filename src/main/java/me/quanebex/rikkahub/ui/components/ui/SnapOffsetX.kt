/*
 * Jumps the offset straight to target with no animation, cancelling any animation running on it.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapOffsetX(offsetX: Animatable<Float, AnimationVector1D>, target: Float) {
    offsetX.snapTo(target)
}
