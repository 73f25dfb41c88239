/*
 * Writes a favorite model list into stored settings and keeps every other current settings field.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.runtime.State
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore

private suspend fun updateFavoriteModels(
    settingsStore: SettingsStore,
    currentSettings: State<Settings>,
    favoriteModels: List<Uuid>,
) {
    // The given list replaces the stored one rather than merging with it.
    settingsStore.update(
        currentSettings.value.copy(
            favoriteModels = favoriteModels
        )
    )
}
