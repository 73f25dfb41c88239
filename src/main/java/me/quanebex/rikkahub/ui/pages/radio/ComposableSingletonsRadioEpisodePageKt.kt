/*
 * Holds reusable composable lambdas for the radio episode screen: a back button, icons with
 * localized content descriptions, a draft notice card, and icon-plus-label button contents. Each
 * is stored once as a value, so every use shares one lambda instance. Receiver types show where
 * each fits. RowScope lambdas fill row-based slots such as button content. The ColumnScope text
 * fills a card, and the LazyItemScope card is emitted as a lazy list item.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forward30
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.Publish
import androidx.compose.material.icons.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Replay10
import androidx.compose.material.icons.rounded.Restore
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.theme.AppShapes

// Shared composable lambdas used by the radio episode page.
internal object ComposableSingletonsRadioEpisodePageKt {
    internal val backButton: @Composable () -> Unit =
        { BackButton() }

    /**
     * The content description comes from a string resource, so it follows the device locale and is
     * what accessibility services announce.
     */
    internal val playlistIcon: @Composable () -> Unit =
        {
            Icon(
                Icons.Rounded.QueueMusic,
                stringResource(R.string.radio_playlist_title)
            )
        }

    /**
     * Padding sits on the text itself, giving 14dp on every side inside the card, which adds none
     * of its own.
     */
    internal val draftNoticeText: @Composable ColumnScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.radio_draft_notice),
                modifier = Modifier.padding(14.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

    /**
     * draftNoticeText is read only when this lambda runs during composition, after the object is
     * initialized, so its declaration order does not matter.
     */
    internal val draftNoticeCard: @Composable LazyItemScope.() -> Unit =
        {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = AppShapes.cardMedium,
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainerLow
                ),
                content = draftNoticeText
            )
        }

    /**
     * Holds a bare label; size and color come from whatever button slot hosts it.
     */
    internal val stopText: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.radio_stop)) }

    internal val regenerateText: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.radio_regenerate)) }

    internal val settingsIcon: @Composable () -> Unit =
        {
            Icon(
                Icons.Rounded.Settings,
                stringResource(R.string.radio_playback_settings)
            )
        }

    /**
     * Supplies only the icon, so any seek action comes from the click handler of the caller's
     * button.
     */
    internal val seekBackIcon: @Composable () -> Unit =
        {
            Icon(
                Icons.Rounded.Replay10,
                stringResource(R.string.radio_seek_back)
            )
        }

    internal val seekForwardIcon: @Composable () -> Unit =
        {
            Icon(
                Icons.Rounded.Forward30,
                stringResource(R.string.radio_seek_forward)
            )
        }

    /**
     * The icon's content description is null because the adjacent text already names the action.
     * This icon is 16dp, while the other two contents use 18dp.
     */
    internal val restoreBackupContent: @Composable RowScope.() -> Unit =
        {
            Icon(Icons.Rounded.Restore, null, Modifier.size(16.dp))
            Spacer(Modifier.width(4.dp))
            Text(stringResource(R.string.radio_restore_backup))
        }

    internal val generateAudioContent: @Composable RowScope.() -> Unit =
        {
            Icon(Icons.Rounded.GraphicEq, null, Modifier.size(18.dp))
            Spacer(Modifier.width(4.dp))
            Text(stringResource(R.string.radio_generate_audio))
        }

    /**
     * A wider 6dp gap separates the icon from the label here, compared with 4dp in the other two.
     */
    internal val publishEpisodeContent: @Composable RowScope.() -> Unit =
        {
            Icon(Icons.Rounded.Publish, null, Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.radio_publish_episode))
        }
}
