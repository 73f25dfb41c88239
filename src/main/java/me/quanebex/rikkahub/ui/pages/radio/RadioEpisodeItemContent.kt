/*
 * Renders one radio episode per lazy-list index as an EpisodeCard. Taps go to navigation, to the
 * view model's like action or to a shared retry target.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity
import me.quanebex.rikkahub.core.data.model.Assistant

class RadioEpisodeItemContent(
    private val items: List<RadioEpisodeEntity>,
    private val navController: NavHostController,
    private val vm: RadioHomeVM,
    private val assistantMap: State<Map<String, Assistant>>,
    private val actionEpisodeId: MutableState<String?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val ep = items[index]
        // An episode counts as liked only when its liked field equals 1. A creatorAgentId with no
        // entry in the map gives a null assistant. Retry only records the episode id for an
        // observer to act on.
        EpisodeCard(
            episode = ep,
            assistant = assistantMap.value[ep.creatorAgentId],
            onClick = {
                navController.navigate(Screen.RadioPlayer(episodeId = ep.id))
            },
            onRetry = {
                actionEpisodeId.value = ep.id
            },
            onLike = { vm.like(ep.id) },
            isLiked = ep.liked == 1,
        )
    }
}
