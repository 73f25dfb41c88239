/*
 * A click handler that, when invoked, navigates to the radio channel screen for the captured
 * channel's id.
 */
package me.quanebex.rikkahub.ui.pages.radio

import me.quanebex.rikkahub.Screen

internal class NavigateToChannel2(private val navController: androidx.navigation.NavHostController, private val channel: me.quanebex.rikkahub.core.data.db.entity.RadioChannelEntity) : Function0<kotlin.Unit> {
    override operator fun invoke() {
        navController.navigate(Screen.RadioChannel(channel.id))
    }
}
