/*
 * The settings home, also the home page's "me" tab: the user's name and avatar on top, then one
 * row per settings page, grouped. A warning row leads to the providers while no provider has a
 * model (isNotConfigured).
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Api
import androidx.compose.material.icons.rounded.Backup
import androidx.compose.material.icons.rounded.Extension
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Layers
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material.icons.rounded.Terminal
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.data.datastore.isNotConfigured
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.components.ui.UIAvatar
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import org.koin.androidx.compose.koinViewModel

/**
 * The settings home. Every row navigates through the NavController from LocalNavController, and
 * the settings shown come from SettingVM.
 */
@Composable
fun SettingPage(vm: SettingVM = koinViewModel()) {
    val navController = LocalNavController.current
    // Delegated with by, so each read of settings below subscribes this composition, and the page
    // redraws when the nickname, avatar or configuration changes. collectAsStateWithLifecycle
    // stops collecting while the page's lifecycle is below STARTED.
    val settings by vm.settings.collectAsStateWithLifecycle()
    // Linked to the Scaffold through nestedScroll. The bar exits as the list scrolls up and comes
    // back only once the list returns to its top.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()

    // The Scaffold's innerPadding becomes the list's content padding, so the first group starts
    // below the top bar while the list can still scroll under it.
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(title = stringResource(R.string.settings), scrollBehavior = scrollBehavior)
        },
    ) { innerPadding ->
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = innerPadding) {
            // Each group is a single lazy item, so a whole group is composed and laid out together
            // as one unit of the list.
            item {
                // An empty title leaves the profile group without a heading; the warning and about
                // groups are built the same way.
                SettingsGroup(title = "") {
                    // displaySetting carries both the nickname and the avatar value used in this
                    // row.
                    val profile = settings.displaySetting
                    // A blank nickname, whether empty or spaces only, falls back to the generic
                    // profile title. UIAvatar still receives the raw nickname and avatar values.
                    SettingGroupItem(
                        title = profile.userNickname.ifBlank { stringResource(R.string.setting_user_profile) },
                        description = stringResource(R.string.user_profile_desc),
                        icon = {
                            UIAvatar(name = profile.userNickname, value = profile.userAvatar, modifier = Modifier.size(40.dp))
                        },
                        onClick = { navController.navigate(Screen.SettingUserProfile) },
                    )
                }
            }
            // No warning is shown while settings.init is set, which is the same gate the modes
            // page applies before using settings.modes. isNotConfigured is asked only after that.
            if (!settings.init && settings.isNotConfigured()) {
                item {
                    SettingsGroup(title = "") {
                        // Leads to the same provider screen as the Providers row further down. The
                        // error tint on its icon sets it apart from the plain rows.
                        SettingGroupItem(
                            title = stringResource(R.string.setting_page_config_api_title),
                            description = stringResource(R.string.setting_page_config_api_desc),
                            icon = { Icon(Icons.Rounded.Warning, null, tint = MaterialTheme.colorScheme.error) },
                            onClick = { navController.navigate(Screen.SettingProvider) },
                        )
                    }
                }
            }
            // General group: assistant, display, notification and permission check. The order of
            // the SettingGroupItem calls is the order on screen.
            item {
                SettingsGroup(title = stringResource(R.string.setting_page_general_settings)) {
                    // Icons throughout pass a null content description, so accessibility services
                    // skip them and the row is announced by its title and description text.
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_assistant),
                        description = stringResource(R.string.setting_page_assistant_desc),
                        icon = { Icon(Icons.Rounded.Person, null) },
                        onClick = { navController.navigate(Screen.Assistant) },
                    )
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_display_setting),
                        description = stringResource(R.string.setting_page_display_setting_desc),
                        icon = { Icon(Icons.Rounded.Palette, null) },
                        onClick = { navController.navigate(Screen.SettingDisplay) },
                    )
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_notification),
                        description = stringResource(R.string.setting_page_notification_desc),
                        icon = { Icon(Icons.Rounded.Notifications, null) },
                        onClick = { navController.navigate(Screen.SettingNotification) },
                    )
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_permission_check),
                        description = stringResource(R.string.setting_page_permission_check_desc),
                        icon = { Icon(Icons.Rounded.Security, null) },
                        onClick = { navController.navigate(Screen.SettingPermissionCheck) },
                    )
                }
            }
            // Model and services group, the largest, with seven rows running from providers to
            // wake word.
            item {
                SettingsGroup(title = stringResource(R.string.setting_page_model_and_services)) {
                    // This is also the destination of the warning row shown when the configuration
                    // check fails.
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_providers),
                        description = stringResource(R.string.setting_page_providers_desc),
                        icon = { Icon(Icons.Rounded.Api, null) },
                        onClick = { navController.navigate(Screen.SettingProvider) },
                    )
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_default_model),
                        description = stringResource(R.string.setting_page_default_model_desc),
                        icon = { Icon(Icons.Rounded.SmartToy, null) },
                        onClick = { navController.navigate(Screen.SettingModel) },
                    )
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_tts_service),
                        description = stringResource(R.string.setting_page_tts_service_desc),
                        icon = { Icon(Icons.Rounded.RecordVoiceOver, null) },
                        onClick = { navController.navigate(Screen.SettingTTS) },
                    )
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_mcp),
                        description = stringResource(R.string.setting_page_mcp_desc),
                        icon = { Icon(Icons.Rounded.Terminal, null) },
                        onClick = { navController.navigate(Screen.SettingMcp) },
                    )
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_prompt_injections),
                        description = stringResource(R.string.setting_page_prompt_injections_desc),
                        icon = { Icon(Icons.Rounded.Layers, null) },
                        onClick = { navController.navigate(Screen.SettingPromptInjections) },
                    )
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_extension_service),
                        description = stringResource(R.string.setting_page_extension_service_desc),
                        icon = { Icon(Icons.Rounded.Extension, null) },
                        onClick = { navController.navigate(Screen.SettingExtension) },
                    )
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_wake_word),
                        description = stringResource(R.string.setting_page_wake_word_desc),
                        icon = { Icon(Icons.Rounded.Mic, null) },
                        onClick = { navController.navigate(Screen.SettingWakeWord) },
                    )
                }
            }
            // Data group, holding only the backup row, which navigates to Screen.Backup.
            item {
                SettingsGroup(title = stringResource(R.string.setting_page_data_settings)) {
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_data_backup),
                        description = stringResource(R.string.setting_page_data_backup_desc),
                        icon = { Icon(Icons.Rounded.Backup, null) },
                        onClick = { navController.navigate(Screen.Backup) },
                    )
                }
            }
            // About sits alone in an untitled group as the last group of the list.
            item {
                SettingsGroup(title = "") {
                    SettingGroupItem(
                        title = stringResource(R.string.setting_page_about),
                        description = stringResource(R.string.setting_page_about_desc),
                        icon = { Icon(Icons.Rounded.Info, null) },
                        onClick = { navController.navigate(Screen.SettingAbout) },
                    )
                }
            }
            // Extra space after the last group, so it does not end flush with the bottom of the
            // list's content padding.
            item { Spacer(Modifier.height(16.dp)) }
        }
    }
}
