/*
 * Supplies lazy-list content for episodes: each index renders an EpisodeCard with its creator's
 * assistant and a handler that opens the episode.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity
import me.quanebex.rikkahub.core.data.model.Assistant

/**
 * Reading assistantMap.value inside content makes a map change recompose the items; an episode
 * whose creatorAgentId has no entry gets a null assistant. The click handler is remembered per
 * navController and episode.
 */
class ItemsContent12(private val items: kotlin.collections.List<RadioEpisodeEntity>, private val navController: NavHostController, private val assistantMap: State<kotlin.collections.Map<kotlin.String, Assistant>>) {
    // Item content for the episode list: one EpisodeCard per episode.
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val ep = items[index]
        val assistant = assistantMap.value[ep.creatorAgentId]
        val onClick = remember(navController, ep) { EpisodeCardOpen(navController, ep) }
        EpisodeCard(ep, assistant, onClick)
    }
}
