/*
 * Springs a scale value back to 1f, undoing animateScaleDown; the 0.6 damping overshoots slightly
 * past 1f before settling.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun Animatable<Float, AnimationVector1D>.animateScaleToRest() =
    animateTo(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = 0.6f,
            stiffness = 300f,
        ),
    )
