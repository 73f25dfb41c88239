/*
 * The episode rows of the radio pages. EpisodeCard draws one episode (title, creator, date, a
 * draft badge, the like heart, play and more buttons where given); DraftEpisodeItem is a row of the
 * home page's drafts tab; EpisodeActionsSheet offers play next, like and export for one episode.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import java.text.DateFormat
import java.util.Date
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeStatus
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.ui.theme.AppShapes

private fun episodeTime(epochMs: Long): String? =
    if (epochMs <= 0L) null else DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(epochMs))

@Composable
fun EpisodeCard(
    episode: RadioEpisodeEntity,
    assistant: Assistant?,
    onClick: () -> Unit,
    onMore: (() -> Unit)? = null,
    onPlay: (() -> Unit)? = null,
    isLiked: Boolean = false,
) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = AppShapes.cardLarge,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Row(Modifier.padding(start = 16.dp, top = 12.dp, bottom = 12.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    episode.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (episode.status == RadioEpisodeStatus.DRAFT) {
                        Surface(shape = AppShapes.listItemSmall, color = MaterialTheme.colorScheme.secondaryContainer) {
                            Row(Modifier.padding(horizontal = 6.dp, vertical = 2.dp)) {
                                `ComposableSingletons$EpisodeCardKt`.draftBadgeText(this)
                            }
                        }
                    }
                    Text(
                        listOfNotNull(assistant?.name, episodeTime(episode.publishedAt ?: episode.updatedAt))
                            .joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    if (isLiked) {
                        Icon(Icons.Rounded.Favorite, null, Modifier.size(14.dp), tint = MaterialTheme.colorScheme.primary)
                    }
                }
            }
            if (onPlay != null) IconButton(onClick = onPlay, content = `ComposableSingletons$EpisodeCardKt`.playIcon)
            if (onMore != null) IconButton(onClick = onMore, content = `ComposableSingletons$EpisodeCardKt`.moreActionsIcon)
        }
    }
}

@Composable
fun DraftEpisodeItem(
    episode: RadioEpisodeEntity,
    navController: NavHostController,
    assistantMap: Map<String, Assistant>,
) {
    EpisodeCard(
        episode = episode,
        assistant = assistantMap[episode.creatorAgentId],
        onClick = remember(navController, episode) { EpisodeCardOpen(navController, episode) },
    )
}

@Composable
fun EmptyEpisodeCard() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = AppShapes.cardLarge,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Text(
            stringResource(R.string.radio_no_episodes),
            modifier = Modifier.padding(24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EpisodeActionsSheet(
    episode: RadioEpisodeEntity,
    onDismiss: () -> Unit,
    onPlayNext: () -> Unit,
    onToggleLike: () -> Unit,
    onExport: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss, shape = AppShapes.bottomSheet) {
        Text(
            episode.title,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        ListItem(
            headlineContent = { Text(stringResource(R.string.radio_next_episode)) },
            leadingContent = `ComposableSingletons$EpisodeCardKt`.playIcon,
            modifier = Modifier.clickable(onClick = onPlayNext),
        )
        ListItem(
            headlineContent = { Text(stringResource(if (episode.liked == 1) R.string.radio_unlike_episode else R.string.radio_like_episode)) },
            leadingContent = { Icon(if (episode.liked == 1) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder, null) },
            modifier = Modifier.clickable(onClick = onToggleLike),
        )
        ListItem(
            headlineContent = { Text(stringResource(R.string.radio_export_audio)) },
            leadingContent = `ComposableSingletons$EpisodeCardKt`.shareIcon,
            modifier = Modifier.clickable(onClick = onExport).padding(bottom = 24.dp),
        )
    }
}
