/*
 * Suspend block that loads more episodes through the view model, ignoring its scope argument.
 */
package me.quanebex.rikkahub.ui.pages.radio

import kotlinx.coroutines.CoroutineScope

internal class LoadMoreAllEpisodes(private val vm: RadioHomeVM) : suspend (CoroutineScope) -> kotlin.Unit {
    override suspend operator fun invoke(it: CoroutineScope) {
        vm.loadMoreAllEpisodes()
    }
}
