/*
 * The view model behind the setting pages: the settings as a flow, and updateSettings, which writes
 * a whole new Settings through SettingsStore. A change of the user profile also keeps the fields'
 * old values in the profile history, which the profile page shows under each field.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.core.data.db.entity.ProfileHistoryEntity
import me.quanebex.rikkahub.core.data.repository.ProfileHistoryRepository
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.UserProfile

/** The user's profile history is kept under this target type and id. */
internal const val USER_PROFILE_HISTORY_TARGET = "user"

class SettingVM(
    private val settingsStore: SettingsStore,
    private val profileHistoryRepository: ProfileHistoryRepository,
    private val appScope: AppScope,
) : ViewModel() {
    val settings: StateFlow<Settings> = settingsStore.settingsFlow

    val userProfileHistory: StateFlow<List<ProfileHistoryEntity>> = profileHistoryRepository
        .getHistoryFlow(USER_PROFILE_HISTORY_TARGET, USER_PROFILE_HISTORY_TARGET)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Writes [settings] in the app scope, so a write made as a page closes still lands; started on
     * the main thread at once, writes reach the store in call order. The placeholder (init) is
     * never written.
     */
    fun updateSettings(settings: Settings) {
        if (settings.init) return
        appScope.launch(Dispatchers.Main.immediate) {
            val before = settingsStore.settingsFlow.value
            settingsStore.update(settings)
            if (!before.init && before.userProfile != settings.userProfile) {
                profileHistoryRepository.recordChanges(
                    USER_PROFILE_HISTORY_TARGET,
                    USER_PROFILE_HISTORY_TARGET,
                    before.userProfile.toHistoryFieldMap(),
                    settings.userProfile.toHistoryFieldMap(),
                )
            }
        }
    }
}

/**
 * mapOf keeps insertion order, so iteration follows the order listed here.
 */
fun UserProfile.toHistoryFieldMap(): Map<String, String> = mapOf(
    "birthday" to birthday,
    "appearance" to appearance,
    "occupation" to occupation,
    "preferences" to preferences,
    "diet" to diet,
    "health" to health,
    "taboos" to taboos,
    "interaction_preferences" to interactionPreferences,
    "important_relationships" to importantRelationships
)
