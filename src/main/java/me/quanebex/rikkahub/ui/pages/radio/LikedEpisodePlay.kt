/*
 * Invoking it hands the captured episode to the view model for immediate playback.
 */
package me.quanebex.rikkahub.ui.pages.radio

internal class LikedEpisodePlay(private val vm: RadioHomeVM, private val episode: me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        vm.playEpisodeNow(episode)
    }
}
