/*
 * Shows a saved favorite conversation as a read-only chat transcript and lets the user delete it.
 * The favorite's stored JSON content is decoded into messages, grouped into turns and listed in a
 * scrolling column under a collapsing top bar. While the favorite is still null a centered spinner
 * is shown instead. Deletion goes through a confirmation dialog that removes the favorite and then
 * leaves the page.
 */
package me.quanebex.rikkahub.ui.pages.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.uuid.Uuid
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.JsonInstant
import me.quanebex.rikkahub.common.ui.components.ConfirmDialog
import me.quanebex.rikkahub.common.ui.components.InlineSpinner
import me.quanebex.rikkahub.core.data.model.MessageNode
import me.quanebex.rikkahub.ui.components.chat.ChatMessageTurn
import me.quanebex.rikkahub.ui.components.chat.groupIntoTurns
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalSettings
import me.quanebex.rikkahub.ui.hooks.HapticPattern
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun FavoriteDetailPage(id: Long) {
    // The detail view model receives the page's id as a parameter, so its favorite stream is tied
    // to that one entry.
    val vm = koinViewModel<FavoriteDetailVM> { parametersOf(id) }
    // Deletion goes through the shared favorites view model rather than the detail one.
    val favoritesVM = koinViewModel<FavoritesVM>()
    val favorite by vm.favorite.collectAsStateWithLifecycle()
    val navController = LocalNavController.current
    val settings = LocalSettings.current
    val haptics = rememberPremiumHaptics()
    // Controls whether the delete confirmation dialog is shown; the top bar's delete button sets
    // it to true.
    var showDelete by remember { mutableStateOf(false) }
    // The scroll behavior is passed both to the top bar and, through nestedScroll, to the
    // Scaffold, so list scrolling collapses the bar until it is fully hidden.
    val topBarBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()

    Scaffold(
        modifier = Modifier.nestedScroll(topBarBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                title = stringResource(R.string.favorites_detail_title),
                scrollBehavior = topBarBehavior,
                navigationIcon = { BackButton() },
                actions = {
                    IconButton(onClick = { showDelete = true }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete")
                    }
                }
            )
        }
    ) { padding ->
        val currentFavorite = favorite
        // A null favorite means nothing has been emitted yet, so a spinner fills the content area.
        if (currentFavorite == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                InlineSpinner()
            }
        } else {
            // Keyed on the raw content string, so the JSON is decoded again only when the stored
            // content changes.
            val messages = remember(currentFavorite.content) {
                try {
                    JsonInstant.decodeFromString<List<UIMessage>>(currentFavorite.content)
                } catch (e: Exception) {
                    // Malformed or incompatible JSON yields an empty list, so the page shows no
                    // turns and only the bottom spacer, without crashing.
                    emptyList<UIMessage>()
                }
            }

            val turns = remember(messages) {
                // Each message is wrapped in a MessageNode with the nil Uuid before grouping, and
                // the result is cached until the decoded list changes.
                groupIntoTurns(messages.map { MessageNode.of(it, Uuid.NIL) })
            }

            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Every turn is drawn with actions hidden and a no-op callback, so the transcript
                // cannot be edited here.
                items(turns) { turn ->
                    ChatMessageTurn(
                        turn,
                        false,
                        {},
                        assistant = settings.assistants.find { a -> a.name == currentFavorite.agentName },
                        showActions = false,
                        dynamicStyle = remember { mutableStateSetOf() }
                    )
                }

                item {
                    // The bottom spacer equals the bottom safe-content inset, so the last turn can
                    // scroll clear of the system bars.
                    val bottom = WindowInsets.safeContent
                        .only(WindowInsetsSides.Bottom)
                        .asPaddingValues()
                        .calculateBottomPadding()
                    Spacer(Modifier.height(bottom))
                }
            }
        }
    }

    if (showDelete) {
        // On confirm the favorite is deleted before navigating up, so the delete request is sent
        // before this page leaves the back stack. The flag is reset last so the dialog closes.
        ConfirmDialog(
            onDismissRequest = { showDelete = false },
            onConfirm = {
                haptics.perform(HapticPattern.Pop)
                favoritesVM.deleteFavorite(id)
                navController.navigateUp()
                showDelete = false
            },
            title = stringResource(R.string.confirm_delete),
            text = stringResource(R.string.chat_page_delete),
            confirmText = stringResource(R.string.delete),
            dismissText = stringResource(R.string.cancel),
        )
    }
}
