/*
 * Holds the favorite detail page's composable lambdas as fixed values, so each one is created once
 * and reused across recompositions.
 */
package me.quanebex.rikkahub.ui.pages.favorites

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.ui.components.nav.BackButton

object ComposableSingletonsFavoriteDetailPage {
    val backButtonLambda: @Composable () -> Unit = {
        BackButton()
    }

    /**
     * contentDescription is null, so the icon gives screen readers no label of its own.
     */
    val deleteIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Delete,
            contentDescription = null
        )
    }

    /**
     * The LazyItemScope receiver lets this lambda serve as a lazy list item's content, adding 32
     * dp of trailing space.
     */
    val bottomSpacerLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(32.dp))
    }
}
