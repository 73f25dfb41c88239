/*
 * Holds fixed Compose lambdas for a call ringtone settings screen: a back button, a list spacer, a
 * hint line, and the title and labels of a trim step. Each is built once as a top-level value, so
 * every caller gets the same instance. The receiver type shows where each fits: LazyItemScope for
 * lazy list items, RowScope for row content such as button labels.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

internal val ComposableSingletonsSettingCallRingtonePage_rememberBack: @Composable () -> Unit =
    { BackButton() }

internal val ComposableSingletonsSettingCallRingtonePage_spacerItem: @Composable LazyItemScope.() -> Unit =
    { Spacer(modifier = Modifier.height(16.dp)) }

/**
 * The small body style and on-surface-variant color mark this hint as secondary text; the 24dp
 * horizontal and 8dp vertical padding apply only to it.
 */
internal val ComposableSingletonsSettingCallRingtonePage_callRingtoneHint: @Composable LazyItemScope.() -> Unit =
    { Text(stringResource(R.string.call_ringtone_hint), modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }

internal val ComposableSingletonsSettingCallRingtonePage_trimCancelText: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.call_ringtone_trim_cancel)) }

internal val ComposableSingletonsSettingCallRingtonePage_trimConfirmText: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.call_ringtone_trim_confirm)) }

internal val ComposableSingletonsSettingCallRingtonePage_trimPlayPreviewText: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.call_ringtone_trim_play_preview)) }

/**
 * With no receiver scope, this title fits any plain composable slot, unlike the RowScope labels
 * above.
 */
internal val ComposableSingletonsSettingCallRingtonePage_trimTitleText: @Composable () -> Unit =
    { Text(stringResource(R.string.call_ringtone_trim_title)) }
