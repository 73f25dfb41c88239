/*
 * The display settings and the two pages under them. Display: the messenger-style chat
 * (wechatMode) and the notification for finished replies, with links to UI customization, fonts
 * and the role-play text colours. UI customization: haptic feedback. Fonts: the chat text size,
 * with a preview. Every change writes a copy of the settings through SettingVM.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FormatColorText
import androidx.compose.material.icons.rounded.TextFields
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup
import org.koin.androidx.compose.koinViewModel

@Composable
fun SettingDisplayPage(vm: SettingVM = koinViewModel()) {
    val navController = LocalNavController.current
    val settings by vm.settings.collectAsStateWithLifecycle()
    val display = settings.displaySetting
    SettingScaffold(title = stringResource(R.string.setting_display_page_title)) {
        item {
            SettingsGroup(title = "") {
                SwitchItem(
                    title = stringResource(R.string.setting_display_wechat_mode),
                    description = stringResource(R.string.setting_display_wechat_mode_desc),
                    checked = display.wechatMode,
                ) { vm.updateSettings(settings.copy(displaySetting = display.copy(wechatMode = it))) }
                SwitchItem(
                    title = stringResource(R.string.setting_display_page_notification_message_generated),
                    description = stringResource(R.string.setting_display_page_notification_message_generated_desc),
                    checked = settings.notificationAiReplyEnabled,
                ) { vm.updateSettings(settings.copy(notificationAiReplyEnabled = it)) }
            }
        }
        item {
            SettingsGroup(title = stringResource(R.string.setting_display_group_advanced)) {
                SettingGroupItem(
                    title = stringResource(R.string.setting_ui_customization_title),
                    description = stringResource(R.string.setting_display_ui_customization_desc),
                    icon = { Icon(Icons.Rounded.Tune, null) },
                    onClick = { navController.navigate(Screen.SettingUICustomization) },
                )
                SettingGroupItem(
                    title = stringResource(R.string.setting_display_fonts_title),
                    description = stringResource(R.string.setting_display_fonts_desc),
                    icon = { Icon(Icons.Rounded.TextFields, null) },
                    onClick = { navController.navigate(Screen.SettingFonts) },
                )
                SettingGroupItem(
                    title = stringResource(R.string.setting_display_rp_optimizations_title),
                    description = stringResource(R.string.setting_display_rp_optimizations_desc),
                    icon = { Icon(Icons.Rounded.FormatColorText, null) },
                    onClick = { navController.navigate(Screen.SettingRpOptimizations) },
                )
            }
        }
    }
}

@Composable
fun SettingUICustomizationPage(vm: SettingVM = koinViewModel()) {
    val settings by vm.settings.collectAsStateWithLifecycle()
    val display = settings.displaySetting
    SettingScaffold(title = stringResource(R.string.setting_ui_customization_title)) {
        item {
            SettingsGroup(title = stringResource(R.string.ui_customization_haptics_title)) {
                SwitchItem(
                    title = stringResource(R.string.ui_customization_ui_haptic_feedback_title),
                    description = stringResource(R.string.ui_customization_ui_haptic_feedback_desc),
                    checked = display.enableUIHaptics,
                ) { vm.updateSettings(settings.copy(displaySetting = display.copy(enableUIHaptics = it))) }
            }
        }
    }
}

@Composable
fun SettingFontsPage(vm: SettingVM = koinViewModel()) {
    val settings by vm.settings.collectAsStateWithLifecycle()
    val display = settings.displaySetting
    SettingScaffold(
        title = stringResource(R.string.setting_display_fonts_title),
        navigationIcon = fontsBackButton,
        actions = {
            IconButton(
                onClick = { vm.updateSettings(settings.copy(displaySetting = display.copy(fontSizeRatio = 1f))) },
                content = resetIcon,
            )
        },
    ) {
        item {
            SettingsGroup(title = stringResource(R.string.fonts_page_typography)) {
                SettingGroupItem(
                    title = stringResource(R.string.fonts_page_typo_size),
                    description = "${(display.fontSizeRatio * 100).toInt()}%",
                )
            }
            // The slider moves freely; the ratio is written once the drag ends.
            var ratio by remember(display.fontSizeRatio) { mutableFloatStateOf(display.fontSizeRatio) }
            Slider(
                value = ratio,
                onValueChange = { ratio = it },
                onValueChangeFinished = { vm.updateSettings(settings.copy(displaySetting = display.copy(fontSizeRatio = ratio))) },
                valueRange = 0.5f..2f,
                modifier = Modifier.padding(horizontal = 24.dp),
            )
        }
        item {
            Column(Modifier.padding(horizontal = 24.dp, vertical = 8.dp)) {
                Text(
                    text = stringResource(R.string.fonts_page_preview_title),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
                val base = MaterialTheme.typography.bodyLarge
                Text(
                    text = stringResource(R.string.setting_display_page_font_size_preview),
                    style = base.copy(fontSize = base.fontSize * display.fontSizeRatio),
                )
            }
        }
    }
}

/**
 * A settings row with a switch; tapping the row flips the switch too.
 */
@Composable
internal fun SwitchItem(title: String, description: String?, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    SettingGroupItem(
        title = title,
        description = description,
        trailing = { HapticSwitch(checked = checked, onCheckedChange = onCheckedChange) },
        onClick = { onCheckedChange(!checked) },
    )
}

/**
 * The frame the plain setting pages share: a collapsing top bar with a back button over a list.
 */
@Composable
internal fun SettingScaffold(
    title: String,
    navigationIcon: @Composable () -> Unit = { BackButton() },
    actions: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    state: androidx.compose.foundation.lazy.LazyListState = androidx.compose.foundation.lazy.rememberLazyListState(),
    content: androidx.compose.foundation.lazy.LazyListScope.() -> Unit,
) {
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(title = title, scrollBehavior = scrollBehavior, navigationIcon = navigationIcon, actions = actions)
        },
        floatingActionButton = floatingActionButton,
    ) { innerPadding ->
        LazyColumn(modifier = Modifier.fillMaxSize(), state = state, contentPadding = innerPadding, content = content)
    }
}
