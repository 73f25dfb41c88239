/*
 * Holds fixed composable lambdas for the fonts settings screen: a back button, reset icons in
 * default and muted tint, and a delete icon. Each top-level val is built once and then shared.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

val fontsBackButton: @Composable () -> Unit = @Composable {
    BackButton()
}

val resetIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.Rounded.Refresh, stringResource(R.string.reset))
}

/**
 * Muted onSurfaceVariant tint, read from the current theme when composed.
 */
val resetIconTinted: @Composable () -> Unit = @Composable {
    Icon(Icons.Rounded.Refresh, stringResource(R.string.reset), tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

val removeIcon: @Composable () -> Unit = @Composable {
    // Error tint flags deletion, and its description reuses the assistant page's remove string.
    Icon(Icons.Rounded.Delete, stringResource(R.string.assistant_page_remove), tint = MaterialTheme.colorScheme.error)
}
