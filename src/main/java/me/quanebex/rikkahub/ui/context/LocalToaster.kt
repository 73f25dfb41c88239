/*
 * Composition local for the app's toaster; RouteActivity creates one AppToasterState, draws it
 * over the app and provides it here.
 */
package me.quanebex.rikkahub.ui.context

import androidx.compose.runtime.staticCompositionLocalOf
import me.quanebex.rikkahub.ui.components.ui.AppToasterState

val LocalToaster = staticCompositionLocalOf<AppToasterState> {
    error("No AppToasterState provided")
}
