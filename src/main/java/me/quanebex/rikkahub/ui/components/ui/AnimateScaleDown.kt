/*
 * Shrinks a scale value to 0.8f on a critically damped spring, which settles without overshooting
 * the target.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

suspend fun Animatable<Float, AnimationVector1D>.animateScaleDown() =
    animateTo(
        targetValue = 0.8f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 500f),
    )
