package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Spring back into the visible column. */
internal suspend fun Animatable<Float, AnimationVector1D>.animateOffsetYToRest() =
    animateTo(
        targetValue = 0f,
        animationSpec = spring(
            dampingRatio = 0.6f,
            stiffness = 300f,
        ),
    )
