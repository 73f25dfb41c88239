/*
 * Invoking it asks the radio home view model to play the captured episode immediately.
 */
package me.quanebex.rikkahub.ui.pages.radio

internal class EpisodeItemPlay(private val vm: RadioHomeVM, private val episode: me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        vm.playEpisodeNow(episode)
    }
}
