/*
 * Builds the radio home screen: a collapsing top bar that can turn into a search field, one lazy
 * list whose content depends on the selected tab (channels plus all episodes, liked episodes, or
 * drafts), and a floating tab switcher drawn over the bottom of the list. All list data, sort
 * flags and the current tab come from RadioHomeVM flows; mutations go back through vm calls.
 * Purely local UI state (search text, which sheet or dialog is open, which channel or episode is
 * targeted) lives in remembered variables here. Search filtering happens in the composable, so it
 * never changes what the view model holds.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.ui.components.AppFab
import me.quanebex.rikkahub.common.ui.components.ConfirmDialog
import me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity
import me.quanebex.rikkahub.service.media.MediaPlaybackController
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.components.ui.ToastType
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics
import me.quanebex.rikkahub.ui.pages.radio.RadioHomeVM.RadioHomeTab
import me.quanebex.rikkahub.ui.theme.AppShapes

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RadioHomePage() {
    // The view model and the playback controller are resolved through Koin; the controller is only
    // handed to PlaylistSheet.
    val vm = koinViewModel<RadioHomeVM>()
    val controller = koinInject<MediaPlaybackController>()
    val navController = LocalNavController.current
    val toaster = LocalToaster.current

    // Each flow is collected with lifecycle awareness, so collection pauses while the screen is
    // below STARTED and the last value is kept for recomposition.
    val channels by vm.channels.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    val tab by vm.tab.collectAsStateWithLifecycle()
    val assistantMap by vm.assistantMap.collectAsStateWithLifecycle()
    val likedEpisodes by vm.likedEpisodes.collectAsStateWithLifecycle()
    val likedAscending by vm.likedAscending.collectAsStateWithLifecycle()
    val draftEpisodes by vm.draftEpisodes.collectAsStateWithLifecycle()
    val allEpisodesSorted by vm.allEpisodesSorted.collectAsStateWithLifecycle()
    val allAscending by vm.allAscending.collectAsStateWithLifecycle()

    // editingChannel chooses between create (null) and edit mode for the sheet, while
    // channelToDelete doubles as the flag that shows the confirm dialog.
    var showChannelSheet by remember { mutableStateOf(false) }
    var editingChannel by remember { mutableStateOf<RadioChannelEntity?>(null) }
    var channelToDelete by remember { mutableStateOf<RadioChannelEntity?>(null) }
    var showPlaylist by remember { mutableStateOf(false) }
    var searchActive by remember { mutableStateOf(false) }
    // An empty query matches everything because String.contains("") is always true, so the lists
    // below need no separate unfiltered path.
    var searchQuery by remember { mutableStateOf("") }
    // Holding only the id, not the episode, lets the actions sheet re-read the live episode from
    // the database flow further down.
    var selectedEpisodeId by remember { mutableStateOf<String?>(null) }

    // The effect restarts only when the message value changes; clearMessage is called right after
    // showing it so the message is consumed and not shown again on recomposition.
    LaunchedEffect(message) {
        message?.let {
            toaster.show(it.text, if (it.isError) ToastType.Error else ToastType.Success)
            vm.clearMessage()
        }
    }

    // Only the non-search bar receives this behaviour; the search TopAppBar ignores the nested
    // scroll, so it stays fixed while searching.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            if (searchActive) {
                TopAppBar(
                    title = {
                        OutlinedTextField(
                            value = searchQuery,
                            onValueChange = { searchQuery = it },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            placeholder = {
                                Text(
                                    when (tab) {
                                        // The placeholder follows the current tab because each tab
                                        // filters a different list with the same query.
                                        RadioHomeTab.CHANNELS -> stringResource(R.string.radio_search_all)
                                        RadioHomeTab.LIKED -> stringResource(R.string.radio_search_liked)
                                        RadioHomeTab.DRAFTS -> stringResource(R.string.radio_search_drafts)
                                    }
                                )
                            },
                        )
                    },
                    navigationIcon = RadioHomePageSingletons.searchBackButton,
                    actions = {
                        IconButton(
                            onClick = {
                                searchActive = false
                                searchQuery = ""
                            },
                        ) { RadioHomePageSingletons.exitSearchIcon() }
                    },
                )
            } else {
                // Leaving search mode, handled in the branch above, resets searchQuery to "" as
                // well, so closing the search bar also removes any filtering.
                OneUITopAppBar(
                    title = stringResource(R.string.radio_page_title),
                    scrollBehavior = scrollBehavior,
                    navigationIcon = RadioHomePageSingletons.backButton,
                    actions = {
                        IconButton(
                            onClick = { searchActive = true },
                        ) { RadioHomePageSingletons.searchEpisodesIcon() }
                        IconButton(
                            onClick = { showPlaylist = true },
                        ) { RadioHomePageSingletons.playbackQueueIcon() }
                    },
                )
            }
        },
        floatingActionButton = {
            if (tab == RadioHomeTab.CHANNELS && !searchActive) {
                // Shown only on the channels tab outside search; clearing editingChannel first
                // makes sure the sheet opens in create mode even after an earlier edit.
                AppFab(
                    onClick = {
                        editingChannel = null
                        showChannelSheet = true
                    },
                ) { RadioHomePageSingletons.createChannelIcon() }
            }
        },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The large bottom padding keeps the last items scrollable clear of the tab switcher,
            // which is overlaid at the bottom of the same Box.
            val listContentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 120.dp)
            val listState = rememberLazyListState()
            // All sections of a tab share one LazyColumn, so every item key carries a section
            // prefix; LazyColumn throws on duplicate keys, and a channel id could otherwise
            // collide with an episode id.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = listContentPadding,
                verticalArrangement = Arrangement.spacedBy(12.dp),
                state = listState,
            ) {
                // Exhaustive over RadioHomeTab; a new tab also needs a branch in the search
                // placeholder and a button in the tab switcher.
                when (tab) {
                    RadioHomeTab.CHANNELS -> {
                        // Channels match on name or description, case-insensitively; for example
                        // query "news" keeps a channel whose description mentions "News" even if
                        // the name doesn't.
                        val filteredChannels = channels.filter {
                            it.name.contains(searchQuery, ignoreCase = true) ||
                            it.description.contains(searchQuery, ignoreCase = true)
                        }
                        // The empty-channels item appears only when there are no channels at all;
                        // a search that matches nothing just shows no channel rows.
                        if (filteredChannels.isEmpty() && searchQuery.isBlank()) {
                            item(key = "channels_empty", content = RadioHomePageSingletons.channelsEmptyPlaceholder)
                        }
                        // Items are addressed by index into filteredChannels, and the key lambda
                        // reads the same list, so keys and content stay aligned for this
                        // composition.
                        items(filteredChannels.size, key = { idx -> "channel_${filteredChannels[idx].id}" }) { idx ->
                            val channel = filteredChannels[idx]
                            ChannelCard(
                                channel = channel,
                                onOpen = { navController.navigate(Screen.RadioChannel(channel.id)) },
                                onEdit = {
                                    editingChannel = channel
                                    showChannelSheet = true
                                },
                                onDelete = { channelToDelete = channel },
                            )
                        }
                        // The all-episodes header is always present on this tab, even while
                        // searching, so the sort toggle stays reachable.
                        item(key = "all_episodes_header") {
                            EpisodeSortHeader(
                                title = stringResource(R.string.radio_all_episodes),
                                ascending = allAscending,
                                onToggle = { vm.toggleAllOrder() },
                                modifier = Modifier.padding(top = 8.dp),
                            )
                        }
                        // Episodes are matched on title only, unlike channels, which also match on
                        // description.
                        val filteredAll = allEpisodesSorted.filter { it.title.contains(searchQuery, ignoreCase = true) }
                        // Unlike channels, the episode empty item also shows when a search matches
                        // nothing.
                        if (filteredAll.isEmpty()) {
                            item(key = "all_episodes_empty", content = RadioHomePageSingletons.noEpisodesText)
                        }
                        // index is the position inside filteredAll and the filtered list itself is
                        // passed along, so both refer to the same narrowed list; with two matches,
                        // indices are 0 and 1 whatever their place in the full list.
                        itemsIndexed(filteredAll, key = { _, ep -> "all_${ep.id}" }) { index, episode ->
                            EpisodeItem(
                                episode = episode,
                                index = index,
                                episodes = filteredAll,
                                navController = navController,
                                vm = vm,
                                assistantMap = assistantMap,
                                onShowActions = { selectedEpisodeId = episode.id },
                            )
                        }
                    }
                    // The liked tab's header has no title, only the order label and toggle.
                    RadioHomeTab.LIKED -> {
                        item(key = "liked_header") {
                            EpisodeSortHeader(
                                title = null,
                                ascending = likedAscending,
                                onToggle = { vm.toggleLikedOrder() },
                            )
                        }
                        val filteredLiked = likedEpisodes.filter { it.title.contains(searchQuery, ignoreCase = true) }
                        if (filteredLiked.isEmpty()) {
                            item(key = "liked_empty", content = RadioHomePageSingletons.likedEmptyPlaceholder)
                        }
                        // onShowActions re-reads filteredLiked[idx] when invoked, from the list
                        // captured in this composition.
                        items(filteredLiked.size, key = { idx -> "liked_${filteredLiked[idx].id}" }) { idx ->
                            LikedEpisodeItem(
                                episode = filteredLiked[idx],
                                navController = navController,
                                vm = vm,
                                assistantMap = assistantMap,
                                onShowActions = { selectedEpisodeId = filteredLiked[idx].id },
                            )
                        }
                    }
                    // Drafts get no header and no onShowActions, so the episode actions sheet
                    // can't be opened from this tab.
                    RadioHomeTab.DRAFTS -> {
                        val filteredDrafts = draftEpisodes.filter { it.title.contains(searchQuery, ignoreCase = true) }
                        if (filteredDrafts.isEmpty()) {
                            item(key = "drafts_empty", content = RadioHomePageSingletons.draftsEmptyPlaceholder)
                        }
                        // Drafts are also not given vm, only navigation and the assistant map.
                        items(filteredDrafts.size, key = { idx -> "draft_${filteredDrafts[idx].id}" }) { idx ->
                            DraftEpisodeItem(
                                episode = filteredDrafts[idx],
                                navController = navController,
                                assistantMap = assistantMap,
                            )
                        }
                    }
                }
            }

            // The switcher floats above the list inside the same Box; navigationBarsPadding keeps
            // it above the system navigation bar.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(16.dp),
            ) {
                // Switching tabs goes through vm.switchTab, so the tab value comes back through
                // vm.tab rather than local state.
                Row(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh, AppShapes.cardLarge)
                        .padding(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    RadioHomeTabIcon(
                        icon = RadioHomePageSingletons.channelsTabIcon,
                        contentDescription = "栏目",
                        selected = tab == RadioHomeTab.CHANNELS,
                        onClick = { vm.switchTab(RadioHomeTab.CHANNELS) },
                    )
                    RadioHomeTabIcon(
                        icon = RadioHomePageSingletons.likedTabIcon,
                        contentDescription = stringResource(R.string.radio_tab_liked),
                        selected = tab == RadioHomeTab.LIKED,
                        onClick = { vm.switchTab(RadioHomeTab.LIKED) },
                    )
                    RadioHomeTabIcon(
                        icon = RadioHomePageSingletons.draftsTabIcon,
                        contentDescription = stringResource(R.string.radio_tab_drafts),
                        selected = tab == RadioHomeTab.DRAFTS,
                        onClick = { vm.switchTab(RadioHomeTab.DRAFTS) },
                    )
                }
            }
        }
    }

    // Composed only while showChannelSheet is true, so the sheet leaves composition when
    // dismissed.
    if (showChannelSheet) {
        // The sheet is closed before the vm call in onSave; editingChannel is a delegated state
        // property that can't be smart-cast, so the edit branch reads it again with !!.
        ChannelEditSheet(
            channel = editingChannel,
            onDismiss = { showChannelSheet = false },
            onSave = { name, description, prompt ->
                showChannelSheet = false
                if (editingChannel == null) vm.createChannel(name, description, prompt)
                else vm.updateChannel(editingChannel!!.id, name, description, prompt)
            },
        )
    }

    // The dialog exists exactly while channelToDelete is set; both confirm and dismiss clear it,
    // and confirm then passes the captured channel's id to the view model.
    channelToDelete?.let { channel ->
        ConfirmDialog(
            title = stringResource(R.string.radio_delete_channel_title),
            text = stringResource(R.string.radio_delete_channel_confirm, channel.name),
            confirmText = stringResource(R.string.radio_delete),
            dismissText = stringResource(R.string.radio_cancel),
            dangerous = true,
            onConfirm = {
                channelToDelete = null
                vm.deleteChannel(channel.id, true)
            },
            onDismissRequest = { channelToDelete = null },
        )
    }

    // The playlist sheet works directly on the injected controller, not through the view model.
    if (showPlaylist) {
        PlaylistSheet(
            controller = controller,
            onDismiss = { showPlaylist = false },
        )
    }

    // The flow is recreated only when the selected episode changes
    val episodeFlow = remember(selectedEpisodeId) { selectedEpisodeId?.let { id -> vm.observeEpisodeById(id) } }
    // Without a selected id nothing is collected; with one, the first frame gets the null initial
    // value, so the sheet appears only after the flow emits.
    val editingEpisode = episodeFlow?.collectAsStateWithLifecycle(initialValue = null)?.value
    // Play next and export clear selectedEpisodeId and close the sheet, while toggling like keeps
    // it open; the sheet then redraws from the flow's next emission with the new liked state.
    editingEpisode?.let { episode ->
        EpisodeActionsSheet(
            episode = episode,
            onDismiss = { selectedEpisodeId = null },
            onPlayNext = {
                selectedEpisodeId = null
                vm.playEpisodeNext(episode)
            },
            onToggleLike = { vm.toggleEpisodeLiked(episode) },
            onExport = {
                selectedEpisodeId = null
                vm.exportEpisodeAudio(episode)
            },
        )
    }
}

/**
 * Lays out an optional bold title, a weighted spacer that pushes the rest to the end, then a sort
 * label and a toggle button; ascending true shows the oldest-first label with an up arrow, false
 * the newest-first label with a down arrow.
 */
@Composable
private fun EpisodeSortHeader(
    title: String?,
    ascending: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        if (title != null) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.weight(1f))
        Text(
            text = stringResource(if (ascending) R.string.radio_sort_oldest else R.string.radio_sort_newest),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        IconButton(onClick = onToggle) {
            Icon(
                imageVector = if (ascending) Icons.Rounded.ArrowUpward else Icons.Rounded.ArrowDownward,
                contentDescription = stringResource(R.string.radio_toggle_sort),
            )
        }
    }
}

/**
 * Draws one 44dp circular tab button whose background is primaryContainer when selected and
 * transparent otherwise; a selected button is disabled and its click is ignored, so re-tapping the
 * current tab neither fires onClick nor plays the haptic tick, and an unselected tap plays the
 * tick before onClick.
 */
@Composable
private fun RadioHomeTabIcon(
    icon: @Composable () -> Unit,
    contentDescription: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val haptic = rememberPremiumHaptics()
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(
                if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
            ),
        contentAlignment = Alignment.Center,
    ) {
        IconButton(
            onClick = {
                if (!selected) {
                    haptic.perform(HapticPattern.Tick)
                    onClick()
                }
            },
            enabled = !selected,
        ) {
            icon()
        }
    }
}

// ── Channel card ────────────────────────────────────────────────────

@Composable
private fun ChannelCard(channel: RadioChannelEntity, onOpen: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit) {
    // Menu state is per card, so opening one card's menu doesn't affect the others.
    var menuExpanded by remember { mutableStateOf(false) }
    // Tapping anywhere on the card opens the channel; the overflow button inside handles its own
    // clicks, separate from the card's onClick.
    Surface(
        onClick = onOpen,
        modifier = Modifier.fillMaxWidth(),
        shape = AppShapes.cardLarge,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                modifier = Modifier.size(44.dp),
                shape = AppShapes.listItemSmall,
                color = MaterialTheme.colorScheme.primaryContainer,
            ) { RadioHomePageSingletons.channelRadioIcon() }
            Spacer(Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(text = channel.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // Blank descriptions are skipped entirely, not rendered as an empty line, and long
                // ones are cut to two lines.
                if (channel.description.isNotBlank()) {
                    Text(
                        text = channel.description,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                    )
                }
            }
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { menuExpanded = true }) { RadioHomePageSingletons.channelActionsIcon() }
                DropdownMenu(
                    expanded = menuExpanded,
                    onDismissRequest = { menuExpanded = false },
                    shape = AppShapes.buttonSquared,
                    containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                ) {
                    // Each menu item collapses the menu before calling its callback, so the menu
                    // is already closed when the edit sheet or delete dialog appears.
                    DropdownMenuItem(text = RadioHomePageSingletons.editChannelLabel, onClick = { menuExpanded = false; onEdit() }, leadingIcon = RadioHomePageSingletons.editIcon)
                    DropdownMenuItem(text = RadioHomePageSingletons.deleteChannelLabel, onClick = { menuExpanded = false; onDelete() }, leadingIcon = RadioHomePageSingletons.deleteIcon)
                }
            }
        }
    }
}

// ── Channel Edit Bottom Sheet ───────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ChannelEditSheet(channel: RadioChannelEntity?, onDismiss: () -> Unit, onSave: (String, String, String) -> Unit) {
    // Renders the create/edit form in a modal sheet; channel null means create, which sets the
    // title and leaves all fields empty.
    val sheetState = rememberModalBottomSheetState()
    // Field state is keyed on channel, so opening the sheet for a different channel resets all
    // three fields to that channel's values.
    var name by remember(channel) { mutableStateOf(channel?.name ?: "") }
    var description by remember(channel) { mutableStateOf(channel?.description ?: "") }
    var systemPrompt by remember(channel) { mutableStateOf(channel?.systemPrompt ?: "") }
    // Save is enabled only when the name has a non-whitespace character; a name of "   " keeps it
    // disabled.
    val canSave = name.trim().isNotBlank()

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = AppShapes.bottomSheet,
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(if (channel == null) R.string.radio_create_channel_title else R.string.radio_edit_channel_title),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // weight with fill = false lets the scrollable field group shrink to fit the sheet
            // while title and buttons stay visible, so a long system prompt scrolls inside it.
            Column(
                modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(), singleLine = true, label = RadioHomePageSingletons.channelNameLabel)
                OutlinedTextField(value = description, onValueChange = { description = it }, modifier = Modifier.fillMaxWidth(), label = RadioHomePageSingletons.channelDescriptionLabel)
                OutlinedTextField(value = systemPrompt, onValueChange = { systemPrompt = it }, modifier = Modifier.fillMaxWidth(), minLines = 3, label = RadioHomePageSingletons.channelPromptLabel)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                TextButton(onClick = onDismiss, content = RadioHomePageSingletons.cancelLabel)
                // All three values are trimmed before being passed on, so editing a name "
                // Morning " saves "Morning"; the cancel button beside it simply calls onDismiss.
                TextButton(
                    onClick = { onSave(name.trim(), description.trim(), systemPrompt.trim()) },
                    enabled = canSave,
                    content = RadioHomePageSingletons.saveLabel,
                )
            }
        }
    }
}
