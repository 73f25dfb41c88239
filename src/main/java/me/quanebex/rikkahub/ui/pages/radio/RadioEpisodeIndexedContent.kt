/*
 * Renders one episode card per index, the same way the plain episode item content does, and also
 * drives paging. When the rendered episode equals the last episode of the full filtered list, it
 * asks the view model to load more.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity
import me.quanebex.rikkahub.core.data.model.Assistant

class RadioEpisodeIndexedContent(
    private val items: List<RadioEpisodeEntity>,
    private val navController: NavHostController,
    private val vm: RadioHomeVM,
    private val filteredAll: List<RadioEpisodeEntity>,
    private val assistantMap: State<Map<String, Assistant>>,
    private val actionEpisodeId: MutableState<String?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val ep = items[index]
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
        // 最后一项可见时通知 ViewModel 加载更多
        if (ep == filteredAll.lastOrNull()) {
            // The effect is keyed on the filtered size, so loadMore runs once per list size. With
            // 20 episodes, showing the 20th calls it once; if the list then grows to 40, the new
            // last item calls it again. An empty filteredAll never matches.
            LaunchedEffect(filteredAll.size) {
                vm.loadMore()
            }
        }
    }
}
