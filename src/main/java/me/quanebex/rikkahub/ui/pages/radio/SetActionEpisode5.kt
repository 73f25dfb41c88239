/*
 * Invoking it stores the captured episode's id in shared Compose state as the episode to act on.
 */
package me.quanebex.rikkahub.ui.pages.radio

internal class SetActionEpisode5(private val episode: me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity, private val actionEpisodeId: androidx.compose.runtime.MutableState<kotlin.String?>) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        actionEpisodeId.value = episode.id
    }
}
