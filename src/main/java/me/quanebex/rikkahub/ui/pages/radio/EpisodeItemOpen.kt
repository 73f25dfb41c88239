/*
 * When invoked, navigates to the radio episode route built from the captured episode's id, using
 * the given navigation controller.
 */
package me.quanebex.rikkahub.ui.pages.radio

import me.quanebex.rikkahub.Screen

internal class EpisodeItemOpen(private val navController: androidx.navigation.NavHostController, private val episode: me.quanebex.rikkahub.core.data.db.entity.RadioEpisodeEntity) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        navController.navigate(Screen.RadioEpisode(episode.id))
    }
}
