/*
 * Holds the fixed composable pieces used by episode cards, each built once as a property of a
 * singleton object so every card reuses the same lambda. None captures outside state; they read
 * only theme values and constant text when composed.
 */
package me.quanebex.rikkahub.ui.pages.radio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.IosShare
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.PlaylistPlay
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$EpisodeCardKt` {
    /**
     * Its receiver is RowScope, so it can only be passed where row content is expected. The text
     * style is read from the theme each time it composes, not when the object is created.
     */
    val draftBadgeText: @Composable RowScope.() -> Unit = {
        Text(
            text = "草稿",
            style = MaterialTheme.typography.labelSmall
        )
    }

    /**
     * This is the only icon here with a content description, so screen readers announce it. The
     * two icons below pass null and are treated as decorative.
     */
    val moreActionsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.MoreVert,
            contentDescription = "节目操作"
        )
    }

    val playIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.PlaylistPlay,
            contentDescription = null
        )
    }

    val shareIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.IosShare,
            contentDescription = null
        )
    }
}
