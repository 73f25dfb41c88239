/*
 * Composition local for the animation scope of the current navigation destination, so shared
 * element and visibility animations inside a page can follow the route's enter and exit.
 */
package me.quanebex.rikkahub.ui.context

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.compositionLocalOf

val LocalAnimatedVisibilityScope = compositionLocalOf<AnimatedVisibilityScope> {
    error("No AnimatedVisibilityScope provided")
}
