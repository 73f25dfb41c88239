/*
 * The rows of the radio home page's all-episodes and liked tabs. EpisodeItem loads the next page
 * when its row is the last one shown.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity
import me.quanebex.rikkahub.core.data.model.Assistant

/** A row of all episodes; showing the last one loads the next page. */
@Composable
fun EpisodeItem(
    episode: RadioEpisodeEntity,
    index: Int,
    episodes: List<RadioEpisodeEntity>,
    navController: NavHostController,
    vm: RadioHomeVM,
    assistantMap: Map<String, Assistant>,
    onShowActions: () -> Unit,
) {
    EpisodeCard(
        episode = episode,
        assistant = assistantMap[episode.creatorAgentId],
        onClick = remember(navController, episode) { EpisodeItemOpen(navController, episode) },
        onMore = onShowActions,
        onPlay = remember(vm, episode) { EpisodeItemPlay(vm, episode) },
        isLiked = episode.liked == 1,
    )
    if (index == episodes.lastIndex) {
        LaunchedEffect(episodes.size, block = LoadMoreAllEpisodes(vm))
    }
}

@Composable
fun LikedEpisodeItem(
    episode: RadioEpisodeEntity,
    navController: NavHostController,
    vm: RadioHomeVM,
    assistantMap: Map<String, Assistant>,
    onShowActions: () -> Unit,
) {
    EpisodeCard(
        episode = episode,
        assistant = assistantMap[episode.creatorAgentId],
        onClick = remember(navController, episode) { LikedEpisodeOpen(navController, episode) },
        onMore = onShowActions,
        onPlay = remember(vm, episode) { LikedEpisodePlay(vm, episode) },
        isLiked = true,
    )
}
