/*
 * Composition local for the current settings; RouteActivity collects the settings store and
 * provides the latest value here, so any page can read settings without a view model.
 */
package me.quanebex.rikkahub.ui.context

import androidx.compose.runtime.compositionLocalOf
import me.quanebex.rikkahub.data.datastore.Settings

val LocalSettings = compositionLocalOf<Settings> {
    error("No Settings provided")
}
