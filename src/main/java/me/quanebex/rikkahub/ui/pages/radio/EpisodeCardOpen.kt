/*
 * A click handler that, when invoked, navigates to the radio episode screen for the captured
 * episode's id.
 */
package me.quanebex.rikkahub.ui.pages.radio

import me.quanebex.rikkahub.Screen

internal class EpisodeCardOpen(private val navController: androidx.navigation.NavHostController, private val episode: me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        navController.navigate(Screen.RadioEpisode(episode.id))
    }
}
