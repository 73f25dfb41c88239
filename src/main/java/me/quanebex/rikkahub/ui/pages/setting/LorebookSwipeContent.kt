/*
 * Renders the swipeable body of a lorebook row as a LorebookListCard whose click opens that
 * lorebook's detail screen.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

@Composable
internal fun LorebookSwipeContent(
    lorebook: Lorebook,
    position: ItemPosition,
    haptics: PremiumHaptics,
    navController: NavHostController,
) {
    // Rebuilt only when haptics, navController or lorebook change, so the card keeps the same
    // click object across recompositions.
    val onClick = remember(haptics, navController, lorebook) {
        OpenLorebookDetailAction(haptics, navController, lorebook)
    }
    LorebookListCard(
        lorebook = lorebook,
        position = position,
        onClick = onClick
    )
}
