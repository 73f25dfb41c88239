package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

/**
 * Slide off the top of the screen. Damping=NoBouncy keeps it on the critically-damped path.
 */
internal suspend fun Animatable<Float, AnimationVector1D>.animateOffsetYOffScreen() =
    animateTo(
        targetValue = -200f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = 500f,
        ),
    )
