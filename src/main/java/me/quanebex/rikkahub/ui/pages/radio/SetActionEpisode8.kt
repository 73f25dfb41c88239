/*
 * When invoked, writes the captured episode's id into the shared state holding the episode chosen
 * for actions.
 */
package me.quanebex.rikkahub.ui.pages.radio

internal class SetActionEpisode8(private val episode: me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity, private val actionEpisodeId: androidx.compose.runtime.MutableState<kotlin.String?>) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        actionEpisodeId.value = episode.id
    }
}
