/*
 * Springs a value up to 1f on a 0.6-damped spring, so it overshoots slightly before settling.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun Animatable<Float, AnimationVector1D>.animateAlphaToVisible() =
    animateTo(targetValue = 1f, animationSpec = spring(dampingRatio = 0.6f, stiffness = 300f))
