package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import me.quanebex.rikkahub.R

/**
 * Shared composable lambdas for the update dialog, kept as singletons so their identity
 * stays stable across recompositions.
 */
object `ComposableSingletons$UpdateDialogKt` {
    /**
     * RowScope receivers let both labels fill button-style content slots; each resolves its string
     * per composition, tracking locale changes.
     */
    internal val `lambda$1407189860`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.update_action_go)) }

    internal val `lambda$1696009250`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.update_action_know)) }
}
