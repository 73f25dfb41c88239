/*
 * Supplies the crop screen's shared animation timing: a 350 ms default and a tween builder using
 * exponential ease-in-out easing.
 */
package me.quanebex.rikkahub.ui.components.crop

import androidx.compose.animation.core.EaseInOutExpo
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween

object CropAnimationConstants {
    const val DURATION = 350

    fun <T> expressiveTween(durationMillis: Int = DURATION): TweenSpec<T> {
        return tween(
            durationMillis = durationMillis,
            easing = EaseInOutExpo
        )
    }
}
