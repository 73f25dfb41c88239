/*
 * Shows one radio channel as a scrolling list of its published episodes. The channel, episodes,
 * one-shot messages and creator-assistant map come from a view model built for the given
 * channelId. Local state switches the top bar between a search field and a collapsing title bar,
 * and it opens either the playlist sheet or the actions sheet for one episode. formatDateTime
 * turns epoch milliseconds into a local date-and-time string for display.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.service.media.MediaPlaybackController
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.components.ui.ToastType
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RadioChannelPage(channelId: String) {
    // The channelId is passed as a Koin parameter, so the view model is created for this channel.
    val vm = koinViewModel<RadioChannelVM> { parametersOf(channelId) }
    val navController = LocalNavController.current
    val toaster = LocalToaster.current
    val channel by vm.channel.collectAsStateWithLifecycle()
    val episodes by vm.episodes.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    // Holds only the episode id, not the episode object, so the actions sheet is looked up again
    // from the latest episodes list on every recomposition.
    var actionEpisodeId by remember { mutableStateOf<String?>(null) }
    var showPlaylist by remember { mutableStateOf(false) }
    var showSearch by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    val controller = koinInject<MediaPlaybackController>()
    val assistants by vm.assistantMap.collectAsStateWithLifecycle()

    // Keyed on the message, so each new message shows one toast. clearMessage sets it back to
    // null, and the rerun with null does nothing.
    LaunchedEffect(message) {
        message?.let { msg ->
            toaster.show(
                message = msg.text,
                type = if (msg.isError) ToastType.Error else ToastType.Success,
            )
            vm.clearMessage()
        }
    }

    // Only the title-bar branch uses this scroll behavior. The search bar stays fixed while the
    // list scrolls.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            if (showSearch) {
                // Search mode. The close action also empties the query, so the list goes back to
                // every published episode.
                TopAppBar(
                    title = {
                        OutlinedTextField(
                            value = query,
                            onValueChange = { query = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(stringResource(R.string.radio_search_placeholder)) },
                            singleLine = true,
                        )
                    },
                    navigationIcon = { BackButton() },
                    actions = {
                        IconButton(onClick = { showSearch = false; query = "" }) {
                            Icon(Icons.Rounded.Close, contentDescription = null)
                        }
                    },
                )
            } else {
                // The title falls back to a string resource while the channel is still null, for
                // example before it has loaded.
                OneUITopAppBar(
                    title = channel?.name ?: stringResource(R.string.radio_channel_title_fallback),
                    scrollBehavior = scrollBehavior,
                    navigationIcon = { BackButton() },
                    actions = {
                        IconButton(onClick = { showSearch = true }) {
                            Icon(Icons.Rounded.Search, contentDescription = null)
                        }
                        IconButton(onClick = { showPlaylist = true }) {
                            Icon(Icons.AutoMirrored.Rounded.QueueMusic, contentDescription = null)
                        }
                        IconButton(onClick = { vm.playAllPublished() }) {
                            Icon(Icons.Rounded.PlayArrow, contentDescription = null)
                        }
                    },
                )
            }
        },
    ) { paddings ->
        val filtered = episodes.filter { ep ->
            ep.status == "PUBLISHED" && ep.title.contains(query, ignoreCase = true)
        }
        // The list is built from filtered, which keeps only episodes whose status is exactly
        // "PUBLISHED" and whose title contains the query, ignoring case. An empty query matches
        // every title.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddings),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The description item appears only when the text is not blank. An empty or
            // whitespace-only description adds no row.
            channel?.description?.takeIf { it.isNotBlank() }?.let {
                item {
                    Text(
                        text = channel?.description.orEmpty(),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // This checks the unfiltered list. When episodes exist but none pass the filter,
            // nothing is shown, not even the empty card.
            if (episodes.isEmpty()) {
                item { EmptyEpisodeCard() }
            }
            // Keys are episode ids, and LazyColumn needs them to be unique among the shown items.
            items(filtered.size, key = { filtered[it].id }) { index ->
                val episode = filtered[index]
                // The assistant is found by the episode's creatorAgentId and may be null. The
                // heart shows as liked only when liked equals 1.
                EpisodeCard(
                    episode = episode,
                    assistant = assistants[episode.creatorAgentId],
                    onClick = { navController.navigate(Screen.RadioEpisode(episode.id)) },
                    onMore = { actionEpisodeId = episode.id },
                    onPlay = { vm.playEpisodeNow(episode) },
                    isLiked = episode.liked == 1,
                )
            }
        }
    }

    if (showPlaylist) {
        PlaylistSheet(controller = controller, onDismiss = { showPlaylist = false })
    }

    // When the chosen id is no longer in episodes, no sheet is drawn, but the id stays set until
    // something clears it.
    actionEpisodeId?.let { episodeId ->
        val episode = episodes.firstOrNull { it.id == episodeId }
        if (episode != null) {
            // Play next and export close the sheet before calling the view model. Toggling like
            // leaves it open, and the re-looked-up episode shows the new liked state.
            EpisodeActionsSheet(
                episode = episode,
                onDismiss = { actionEpisodeId = null },
                onPlayNext = {
                    actionEpisodeId = null
                    vm.playEpisodeNext(episode)
                },
                onToggleLike = { vm.toggleEpisodeLiked(episode) },
                onExport = {
                    actionEpisodeId = null
                    vm.exportEpisodeAudio(episode)
                },
            )
        }
    }
}

/**
 * Returns an empty string for zero or negative times. For example, 0 gives "" rather than the 1970
 * epoch.
 */
fun formatDateTime(epochMs: Long): String {
    if (epochMs <= 0L) return ""
    // A new formatter is made on each call. It uses the default locale and the default time zone.
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    return formatter.format(Date(epochMs))
}
