/*
 * Holds fixed composable lambdas that the chat list passes as slot content: spinners and a spacer
 * for lazy lists, plus icon and text pieces for buttons, menu entries and a search field. Each
 * value is a stateless lambda built once when the object initializes, so every caller reuses the
 * same instance. Text entries read string resources during composition, so they follow the current
 * locale.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.common.ui.components.InlineSpinner

internal object ComposableSingletons_ChatListKt {
    /**
     * The RowScope receiver matches button content slots, and the label is a literal rather than a
     * string resource.
     */
    internal val retryButtonLabel: @Composable RowScope.() -> Unit = { Text("重试") }
    /**
     * Adds a 5 dp vertical gap as a lazy list item.
     */
    internal val spacerItem: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.fillMaxWidth().height(5.dp)) }
    /**
     * Centers a small spinner with 16 dp of padding above and below, so the item is about 52 dp
     * tall (20 + 2 × 16).
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            InlineSpinner(
                size = 20.dp,
                strokeWidth = 2.dp
            )
        }
    }

    /**
     * Larger version with a 28 dp spinner and 32 dp of padding on each side, so the item is about
     * 92 dp tall.
     */
    internal val loadingItemLarge: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
            contentAlignment = Alignment.Center
        ) {
            InlineSpinner(
                size = 28.dp,
                strokeWidth = 3.dp
            )
        }
    }

    /**
     * Same content as retryButtonLabel, kept as a separate instance.
     */
    internal val retryButtonLabelAlt: @Composable RowScope.() -> Unit = { Text("重试") }
    internal val cancelText: @Composable () -> Unit = { Text(stringResource(R.string.cancel)) }
    /**
     * The icons pass null as their content description.
     */
    internal val closeIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Close, null) }
    internal val deleteText: @Composable () -> Unit = { Text(stringResource(R.string.delete)) }
    /**
     * The theme's error color marks this as a destructive action.
     */
    internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Delete, null, tint = MaterialTheme.colorScheme.error) }
    internal val favoriteText: @Composable () -> Unit = { Text(stringResource(R.string.action_favorite)) }
    internal val favoriteIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Favorite, null) }
    internal val shareText: @Composable () -> Unit = { Text(stringResource(R.string.action_share)) }
    internal val shareIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Share, null) }
    internal val searchPlaceholderText: @Composable () -> Unit = { Text(stringResource(R.string.chat_page_search_placeholder)) }
    /**
     * The search and clear icons are both fixed at 20 dp.
     */
    internal val searchIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Search, null, Modifier.size(20.dp)) }
    internal val clearSearchIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Close, null, Modifier.size(20.dp)) }
    /**
     * Reads the platform's built-in OK string rather than one from the app's resources.
     */
    internal val okText: @Composable RowScope.() -> Unit = { Text(stringResource(android.R.string.ok)) }
}
