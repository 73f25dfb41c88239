/*
 * Holds ready-made composable lambdas for the radio home screen. They cover back buttons, toolbar
 * and tab icons, empty-list placeholders for channels, episodes, liked items and drafts, channel
 * menu entries, and the labels and buttons of a channel form. Each lambda is a `val` on one
 * object, so every reference gets the same instance instead of a new lambda per call. All visible
 * text comes from `stringResource` when the lambda composes, so it follows the current locale and
 * configuration. Callers only read these values; nothing here holds state.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Radio
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.ui.components.EmptyPlaceholder
import me.quanebex.rikkahub.ui.components.nav.BackButton

object RadioHomePageSingletons {

    /**
     * Same content as backButton, but a separate instance. Editing one changes only the
     * places that reference it.
     */
    internal val searchBackButton: @Composable () -> Unit = { BackButton() }

    /**
     * Close and Search icons pass a content description, so screen readers announce them even
     * though they show no text.
     */
    internal val exitSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Close, stringResource(R.string.radio_exit_search))
    }

    internal val backButton: @Composable () -> Unit = { BackButton() }

    internal val searchEpisodesIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Search, stringResource(R.string.radio_search_episodes))
    }

    internal val playbackQueueIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.QueueMusic, stringResource(R.string.radio_playback_queue))
    }

    internal val createChannelIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Add, stringResource(R.string.radio_create_channel))
    }

    /**
     * The `LazyItemScope` receiver means this can only be passed where a lazy list expects item
     * content. `fillMaxWidth` lets the placeholder span the list's width.
     */
    internal val channelsEmptyPlaceholder: @Composable LazyItemScope.() -> Unit = {
        EmptyPlaceholder(
            text = stringResource(R.string.radio_channels_empty),
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Rounded.Radio,
        )
    }

    /**
     * Unlike the full-width placeholders, this is a small `bodySmall` line in `onSurfaceVariant`
     * with 8dp of vertical padding.
     */
    internal val noEpisodesText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.radio_no_episodes),
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    internal val likedEmptyPlaceholder: @Composable LazyItemScope.() -> Unit = {
        EmptyPlaceholder(
            text = stringResource(R.string.radio_liked_empty),
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Rounded.Favorite,
        )
    }

    internal val draftsEmptyPlaceholder: @Composable LazyItemScope.() -> Unit = {
        EmptyPlaceholder(
            text = stringResource(R.string.radio_drafts_empty),
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Rounded.Description,
        )
    }

    /**
     * Tab icons get their tab names as content descriptions, which gives icon-only tabs an
     * accessible label.
     */
    internal val channelsTabIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Radio, stringResource(R.string.radio_tab_channels))
    }

    internal val likedTabIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Favorite, stringResource(R.string.radio_tab_liked))
    }

    internal val draftsTabIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Description, stringResource(R.string.radio_tab_drafts))
    }

    /**
     * A null content description makes this icon decorative, so accessibility services skip it.
     * `onPrimaryContainer` is the Material 3 colour for content on a `primaryContainer` surface.
     * The 10dp padding enlarges the area the icon takes up.
     */
    internal val channelRadioIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Radio,
            contentDescription = null,
            modifier = Modifier.padding(10.dp),
            tint = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }

    internal val channelActionsIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.MoreVert, stringResource(R.string.radio_channel_actions))
    }

    internal val editChannelLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.radio_edit_channel))
    }

    /**
     * Menu icons pass null descriptions, so the spoken label comes only from what is composed with
     * them.
     */
    internal val editIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Edit, null) }

    internal val deleteChannelLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.radio_delete_channel))
    }

    internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Delete, null) }

    /**
     * Name, description and prompt are plain `Text` lambdas with no styling. Their look depends on
     * the component that hosts them.
     */
    internal val channelNameLabel: @Composable () -> Unit = { Text(stringResource(R.string.radio_channel_name)) }

    internal val channelDescriptionLabel: @Composable () -> Unit = { Text(stringResource(R.string.radio_channel_desc)) }

    internal val channelPromptLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.radio_channel_prompt))
    }

    /**
     * The `RowScope` receiver matches button-content slots. Cancel uses `onSurfaceVariant` to look
     * muted, while Save keeps the inherited content colour.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.radio_cancel),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.radio_save))
    }
}
