/*
 * Holds reusable composable lambdas for the chat list screen: button labels, list spacers, loading
 * indicators, action texts and icons, and search field slots. Each lambda is created once as a
 * property of this object, so callers can pass the same instance to slot parameters on every
 * recomposition. The receiver type limits where each lambda fits: RowScope for button-like
 * content, LazyItemScope for lazy list items, and no receiver for generic slots. Labels are
 * resolved with stringResource when they are composed, except the two retry labels, which use a
 * fixed literal.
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R

object ComposableSingletonsChatListKt {
    /**
     * The label is a literal rather than a string resource, so it does not follow the device
     * locale. The RowScope receiver means it can only be passed where a Row-scoped content lambda
     * is expected.
     */
    internal val retryButtonText: @Composable RowScope.() -> Unit = { Text("重试") }
    /**
     * Emitted as a lazy list item to leave a 5dp gap above the first real entry.
     */
    internal val listTopSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(5.dp))
    }
    /**
     * Smaller than loadingIndicator: 20dp with 16dp vertical padding, against 28dp with 32dp.
     */
    internal val loadingMoreIndicator: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp))
        }
    }
    internal val loadingIndicator: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 32.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(28.dp))
        }
    }
    /**
     * Has the same text as retryButtonText but is kept as a separate instance.
     */
    internal val errorRetryButtonText: @Composable RowScope.() -> Unit = { Text("重试") }
    internal val cancelText: @Composable () -> Unit = { Text(stringResource(R.string.cancel)) }
    /**
     * Every icon here passes a null contentDescription, so screen readers skip it and only the
     * paired text describes the action.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Close, contentDescription = null)
    }
    internal val deleteText: @Composable () -> Unit = { Text(stringResource(R.string.delete)) }
    /**
     * The tint is read from MaterialTheme at composition time, so it follows the active color
     * scheme.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error)
    }
    internal val favoriteText: @Composable () -> Unit = { Text(stringResource(R.string.action_favorite)) }
    internal val favoriteIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Favorite, contentDescription = null)
    }
    internal val shareText: @Composable () -> Unit = { Text(stringResource(R.string.action_share)) }
    internal val shareIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Share, contentDescription = null)
    }
    internal val searchPlaceholder: @Composable () -> Unit = { Text(stringResource(R.string.chat_page_search_placeholder)) }
    /**
     * It uses the same 20dp size as clearSearchIcon, so both ends of the search field match.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Search, contentDescription = null, modifier = Modifier.size(20.dp))
    }
    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Close, contentDescription = null, modifier = Modifier.size(20.dp))
    }
    /**
     * This uses the platform's android.R.string.ok, not a string from the app's own resources.
     */
    internal val okButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(android.R.string.ok)) }
}
