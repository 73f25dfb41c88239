/*
 * Builds the notification settings screen: a scrolling list of notification channel rows plus a
 * sound section, under a collapsing top bar. Each channel row reads that channel's current
 * importance while composing and colours its trailing label to flag a turned-off channel. Tapping
 * a row, or the message sound item, sends the user to the system's notification page for this app,
 * where the real changes are made. The call ringtone item instead navigates in-app to the ringtone
 * screen.
 */
package me.quanebex.rikkahub.ui.pages.setting

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.pages.setting.components.SettingGroupItem
import me.quanebex.rikkahub.ui.pages.setting.components.SettingsGroup

@Composable
fun SettingNotificationPage() {
    val navController = LocalNavController.current
    val context = LocalContext.current
    // The collapse only follows list scrolling because this behaviour's nestedScrollConnection is
    // attached to the Scaffold modifier below.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    val lazyListState = rememberLazyListState()
    // Remembered with no keys, so the first compat wrapper is reused on every recomposition of
    // this page instead of being rebuilt each time.
    val notificationManager = remember { NotificationManagerCompat.from(context) }

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                title = stringResource(R.string.notification_page_title),
                scrollBehavior = scrollBehavior,
                navigationIcon = { BackButton() },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState,
            contentPadding = innerPadding,
            verticalArrangement = Arrangement.spacedBy(0.dp)
        ) {
            item {
                SettingsGroup(title = "") {
                    // Channel state is read by a plain call during composition, not observed as
                    // state, so a change made in system settings only shows once this content
                    // recomposes. Each ID string must match the ID the channel was created with,
                    // or the row never shows as disabled.
                    NotificationChannelRow(
                        title = stringResource(R.string.notification_page_switch_ai_reply),
                        subtitle = stringResource(R.string.notification_page_switch_ai_reply_desc),
                        channelDisabled = isChannelDisabled(notificationManager, "ai_messages"),
                        onClick = { openSystemNotificationSettings(context) }
                    )
                    NotificationChannelRow(
                        title = stringResource(R.string.notification_page_switch_diary),
                        subtitle = stringResource(R.string.notification_page_switch_diary_desc),
                        channelDisabled = isChannelDisabled(notificationManager, "diary_updates"),
                        onClick = { openSystemNotificationSettings(context) }
                    )
                    NotificationChannelRow(
                        title = stringResource(R.string.notification_page_switch_profile),
                        subtitle = stringResource(R.string.notification_page_switch_profile_desc),
                        channelDisabled = isChannelDisabled(notificationManager, "relationship_profile_updates"),
                        onClick = { openSystemNotificationSettings(context) }
                    )
                    NotificationChannelRow(
                        title = stringResource(R.string.notification_page_switch_backup),
                        subtitle = stringResource(R.string.notification_page_switch_backup_desc),
                        channelDisabled = isChannelDisabled(notificationManager, "data_backup"),
                        onClick = { openSystemNotificationSettings(context) }
                    )
                    NotificationChannelRow(
                        title = stringResource(R.string.notification_page_switch_call),
                        subtitle = stringResource(R.string.notification_page_switch_call_desc),
                        channelDisabled = isChannelDisabled(notificationManager, "incoming_call"),
                        onClick = { openSystemNotificationSettings(context) }
                    )
                }
            }

            item {
                SettingsGroup(title = stringResource(R.string.notification_page_sound_section)) {
                    // Opens the same system page as the channel rows rather than an in-app picker;
                    // the speaker icon replaces the "go to system" label.
                    SettingGroupItem(
                        title = stringResource(R.string.notification_page_message_sound),
                        description = stringResource(R.string.notification_page_message_sound_desc),
                        trailing = {
                            Icon(
                                imageVector = Icons.Rounded.VolumeUp,
                                contentDescription = null,
                            )
                        },
                        onClick = { openSystemNotificationSettings(context) }
                    )
                    // The only item that stays inside the app, pushing the ringtone route onto the
                    // nav stack.
                    SettingGroupItem(
                        title = stringResource(R.string.notification_page_call_ringtone),
                        description = stringResource(R.string.notification_page_call_ringtone_desc),
                        onClick = {
                            navController.navigate(Screen.SettingCallRingtone)
                        }
                    )
                }
            }

            item {
                // Extra empty space after the last group so it can scroll clear of the bottom
                // edge.
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}

/**
 * Thin wrapper over SettingGroupItem that fixes the trailing content to a "go to system" label.
 * The label uses the error colour when channelDisabled is true and the primary colour otherwise,
 * and the click handler is passed through unchanged.
 */
@Composable
private fun NotificationChannelRow(
    title: String,
    subtitle: String,
    channelDisabled: Boolean,
    onClick: () -> Unit
) {
    SettingGroupItem(
        title = title,
        description = subtitle,
        trailing = {
            Text(
                text = stringResource(R.string.notification_page_go_to_system),
                style = MaterialTheme.typography.bodyMedium,
                color = if (channelDisabled) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.primary
                }
            )
        },
        onClick = onClick
    )
}

/**
 * Opens the system notification settings for this package, identified through EXTRA_APP_PACKAGE.
 * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity. runCatching
 * swallows any failure, such as no activity handling the intent, so a failed tap does nothing and
 * shows no message.
 */
private fun openSystemNotificationSettings(context: Context) {
    runCatching {
        context.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

/**
 * Treats a channel as disabled only when its importance is IMPORTANCE_NONE; any other importance
 * counts as enabled. The app-wide notification switch is not consulted here.
 */
private fun isChannelDisabled(
    notificationManager: NotificationManagerCompat,
    channelId: String
): Boolean {
    // A null channel, because it was never created or the platform has no channels, yields false,
    // so the row shows the normal primary colour.
    val channel = notificationManager.getNotificationChannel(channelId) ?: return false
    return channel.importance == NotificationManager.IMPORTANCE_NONE
}
