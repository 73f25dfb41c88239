package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas for the update card, kept as singletons so their identity
 * stays stable across recompositions.
 */
object `ComposableSingletons$UpdateCardKt` {
    /**
     * contentDescription is null, so accessibility services skip the icon; nearby text must carry
     * its meaning.
     */
    internal val `lambda$1680689962`: @Composable () -> Unit = { Icon(imageVector = Icons.Rounded.Download, contentDescription = null) }
}
