/*
 * Holds fixed composable lambdas for a model list UI: icons, the search placeholder, an
 * empty-state message, a favorites header and one empty row slot. Each lambda is stored once in a
 * val of a singleton object, so every read returns the same function instance. None keeps state;
 * each reads only the theme, string resources or the current text style while it composes.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.ui.icons.HeartIcon
import me.quanebex.rikkahub.ui.theme.extendColors
import me.quanebex.rikkahub.utils.toDp

internal object `ComposableSingletons$ModelListKt` {
    /**
     * The only icon here with a content description; the others pass null, so accessibility
     * services skip them as decorative.
     */
    internal val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Clear",
        )
    }

    internal val arrowDownIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.KeyboardArrowDown,
            contentDescription = null,
        )
    }

    /**
     * The string is resolved through stringResource while composing, so it follows the active
     * locale and configuration.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.model_list_search_placeholder),
        )
    }

    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = null,
        )
    }

    /**
     * The LazyItemScope receiver makes this lambda fit a lazy list item, shown as a muted message
     * in the extended gray6 color.
     */
    internal val noProvidersText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.model_list_no_providers),
            modifier = Modifier.padding(8.dp),
            color = MaterialTheme.extendColors.gray6,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * Padding is 8dp above and 4dp below, so the header sits closer to the items under it than to
     * the content above it.
     */
    internal val favoriteHeader: @Composable LazyItemScope.(Int) -> Unit = {
        Text(
            text = stringResource(R.string.model_list_favorite),
            modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium,
        )
    }

    internal val heartIcon: @Composable () -> Unit = {
        Icon(
            imageVector = HeartIcon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * Composes nothing, so any row slot filled with it stays empty.
     */
    internal val emptyRowContent: @Composable RowScope.() -> Unit = {}

    /**
     * Sizes the icon to the current text style's line height, converted by toDp, so it scales with
     * the text beside it.
     */
    internal val buildIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Build,
            contentDescription = null,
            modifier = Modifier.size(LocalTextStyle.current.lineHeight.toDp()),
        )
    }

    /**
     * Uses the same line-height sizing as the build icon, so both icons line up with the text next
     * to them.
     */
    internal val lightbulbIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Lightbulb,
            contentDescription = null,
            modifier = Modifier.size(LocalTextStyle.current.lineHeight.toDp()),
        )
    }
}
