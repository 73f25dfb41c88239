/*
 * Composition local for the app's navigation controller; RouteActivity provides it around the
 * navigation host, so pages and components can navigate without having it passed down.
 */
package me.quanebex.rikkahub.ui.context

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavHostController

val LocalNavController = staticCompositionLocalOf<NavHostController> {
    error("No NavHostController provided")
}
