/*
 * The favorites list: each saved message (or run of messages) with who sent it, its text and when;
 * a tap opens it, the bin deletes it.
 */
package me.quanebex.rikkahub.ui.pages.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.DateFormat
import java.util.Date
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.JsonInstant
import me.quanebex.rikkahub.common.ui.components.EmptyPlaceholder
import me.quanebex.rikkahub.core.data.db.entity.FavoriteEntity
import me.quanebex.rikkahub.ui.components.nav.OneUITopAppBar
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.theme.AppShapes
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun FavoritesPage() {
    // The page gets its view model from Koin and reads the favorites with the lifecycle, so
    // collection pauses while the page is not at least started.
    val vm = koinViewModel<FavoritesVM>()
    val favorites by vm.favorites.collectAsStateWithLifecycle()
    val navController = LocalNavController.current
    // This behavior is also fed to the Scaffold's nestedScroll, so the large top bar collapses as
    // the list scrolls up and expands again at the top.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()

    // Coming back from a detail page that deleted its favorite shows the list without it.
    LaunchedEffect(Unit) { vm.reload() }

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            OneUITopAppBar(
                title = stringResource(R.string.menu_page_favorites),
                scrollBehavior = scrollBehavior,
                navigationIcon = ComposableSingletonsFavoritesPage.backButtonLambda,
            )
        },
    ) { padding ->
        if (favorites.isEmpty()) {
            // An empty list shows this placeholder in place of the list, offset below the top bar
            // by the Scaffold padding.
            EmptyPlaceholder(
                text = stringResource(R.string.favorites_page_title),
                modifier = Modifier.fillMaxSize().padding(padding).padding(top = 64.dp),
                icon = Icons.Rounded.Star,
            )
            // Returning here keeps the LazyColumn out of the empty state.
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keying items by id keeps each card's state with its favorite when another one is
            // deleted; Compose requires these keys to be unique. The effect on the last item is
            // keyed on the list size, so it calls loadMore once when that item appears and again
            // only after the size changes; a loadMore that adds nothing does not trigger a repeat.
            itemsIndexed(favorites, key = { _, it -> it.id }) { index, favorite ->
                if (index == favorites.lastIndex) LaunchedEffect(favorites.size) { vm.loadMore() }
                FavoriteCard(
                    favorite = favorite,
                    onClick = { navController.navigate(Screen.FavoriteDetail(favorite.id)) },
                    onDelete = { vm.deleteFavorite(favorite.id) },
                )
            }
        }
    }
}

@Composable
private fun FavoriteCard(favorite: FavoriteEntity, onClick: () -> Unit, onDelete: () -> Unit) {
    // The preview is decoded again only when the stored JSON changes. Content that fails to decode
    // gives an empty preview instead of an exception; two messages whose texts are "Hi" and "Bye"
    // give "Hi\nBye".
    val preview = remember(favorite.content) {
        runCatching { JsonInstant.decodeFromString<List<UIMessage>>(favorite.content) }
            .getOrDefault(emptyList())
            .joinToString("\n") { it.toContentText() }
    }
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = AppShapes.cardLarge,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        // The text column takes weight 1f, so the delete button keeps its own size and long text
        // wraps or is cut before reaching it.
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A sender name that is empty or only whitespace falls back to the agent's name.
                Text(
                    text = favorite.senderName.ifBlank { favorite.agentName },
                    style = MaterialTheme.typography.titleSmall,
                )
                // At most four lines of the joined preview are shown, and anything longer ends in
                // an ellipsis.
                Text(
                    text = preview,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis,
                )
                // messageTime is read as epoch milliseconds and formatted with a medium date and a
                // short time in the device's default locale.
                Text(
                    text = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(favorite.messageTime)),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The bin only calls onDelete, while a tap anywhere else on the card opens the detail
            // page.
            IconButton(onClick = onDelete) {
                Icon(Icons.Rounded.Delete, contentDescription = stringResource(R.string.delete))
            }
        }
    }
}
