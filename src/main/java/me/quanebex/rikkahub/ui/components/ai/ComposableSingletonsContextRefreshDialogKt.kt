/*
 * Keeps fixed composable lambdas for a context refresh dialog: three row bodies for buttons and a
 * title body that picks its text and colour from a RefreshDialogState. Each is a field of a
 * singleton object, so it is built once, when the object is first used. The title lambda takes the
 * state as its argument, so the caller decides which title shows.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R

object ComposableSingletonsContextRefreshDialogKt {
    /**
     * With the RowScope receiver these children sit side by side: an 18 dp refresh icon, an 8 dp
     * gap, then the localized refresh label.
     */
    internal val refreshButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Refresh,
            contentDescription = null,
            modifier = Modifier
                .size(18.dp),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = stringResource(R.string.context_refresh_button))
    }

    /**
     * The label is a literal rather than a string resource, so it reads "OK" in every locale.
     */
    internal val okLabel: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    /**
     * Uses the platform's built-in cancel string rather than an app resource.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(android.R.string.cancel))
    }

    /**
     * The when covers all four RefreshDialogState values. Each gives a bold headlineSmall title,
     * and only SUCCESS and ERROR set a colour, primary and error respectively. For example,
     * LOADING shows the loading string in the theme's default text colour.
     */
    internal val refreshStateTitle: @Composable AnimatedContentScope.(RefreshDialogState) -> Unit = { currentState ->
        when (currentState) {
            RefreshDialogState.CONFIRM ->
                Text(
                    text = stringResource(R.string.context_refresh_confirm_title),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )

            RefreshDialogState.LOADING ->
                Text(
                    text = stringResource(R.string.context_refresh_loading),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )

            RefreshDialogState.SUCCESS ->
                Text(
                    text = stringResource(R.string.context_refresh_complete),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary,
                )

            // Unlike the other states, the ERROR title is a fixed literal, not a localized
            // resource.
            RefreshDialogState.ERROR ->
                Text(
                    text = "Error",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.error,
                )
        }
    }
}
