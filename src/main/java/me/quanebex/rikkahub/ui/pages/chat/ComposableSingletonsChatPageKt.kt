/*
 * Holds fixed composable content for chat page slots as shared values, so each piece is built once
 * and reused: a fading gradient for an animated-visibility area, a row-scoped return-to-chat
 * label, and icons for temporary chat, search and new message. None keeps state or needs a call
 * order; each reads only the theme or string resources when composed.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.HistoryToggleOff
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R

/**
 * Each member is created once, when the object is first used, so a caller passing it as slot
 * content gets the same instance on every recomposition.
 */
object ComposableSingletonsChatPageKt {
    // Fade-out gradient shown behind the bottom of the chat list
    internal val bottomFadeGradient: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            MaterialTheme.colorScheme.background.copy(alpha = 0.85f)
                        )
                    ),
                )
        )
    }

    /**
     * The label comes from string resources, so it follows the device locale, unlike the literal
     * icon descriptions below.
     */
    internal val returnToChatLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.chat_page_return_to_chat))
    }

    /**
     * This and the next two values draw the same icon with the same description but are separate
     * instances.
     */
    internal val temporaryChatIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.HistoryToggleOff, contentDescription = "Temporary Chat")
    }

    internal val secondTemporaryChatIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.HistoryToggleOff, contentDescription = "Temporary Chat")
    }

    internal val thirdTemporaryChatIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.HistoryToggleOff, contentDescription = "Temporary Chat")
    }

    /**
     * Search icon described for accessibility services.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = "Search"
        )
    }

    /**
     * Add icon described as starting a new message.
     */
    internal val newMessageIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Add, contentDescription = "New Message")
    }
}
