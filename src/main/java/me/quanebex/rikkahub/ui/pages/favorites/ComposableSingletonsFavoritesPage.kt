/*
 * Keeps the favorites page's back-button composable as one shared lambda instance.
 */
package me.quanebex.rikkahub.ui.pages.favorites

import androidx.compose.runtime.Composable
import me.quanebex.rikkahub.ui.components.nav.BackButton

object ComposableSingletonsFavoritesPage {
    val backButtonLambda: @Composable () -> Unit = {
        BackButton()
    }
}
