/*
 * Supplies fixed text labels for the avatar UI as composable lambda values held in one object.
 * Each label is read from string resources when it is composed, so it follows the current locale.
 * Lambdas with a RowScope receiver fit row-shaped slots such as button content, while the plain
 * ones fit unscoped slots.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import me.quanebex.rikkahub.R

/**
 * Shared composable lambdas for the avatar UI, kept as singletons so their identity
 * stays stable across recompositions.
 */
object `ComposableSingletons$UIAvatarKt` {
    /**
     * Uses the same cancel string as a lambda further down, but the two are separate values, so
     * editing one leaves the other unchanged.
     */
    internal val `lambda$-644561647`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.avatar_cancel)) }

    internal val `lambda$2092890026`: @Composable () -> Unit = { Text(text = stringResource(R.string.avatar_change_avatar)) }

    internal val `lambda$832226019`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.avatar_pick_image)) }

    internal val `lambda$629786252`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.avatar_pick_emoji)) }

    internal val `lambda$1800994923`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.avatar_input_url)) }

    internal val `lambda$-1322763702`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.avatar_reset)) }

    internal val `lambda$-655576311`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.avatar_url_confirm)) }

    internal val `lambda$-85304505`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.avatar_cancel)) }

    internal val `lambda$1515496290`: @Composable () -> Unit = { Text(text = stringResource(R.string.avatar_url_dialog_title)) }

    internal val `lambda$942180135`: @Composable () -> Unit = { Text(text = stringResource(R.string.avatar_url_hint)) }

    /**
     * This is the only label given as a literal instead of a resource, so it is not translated.
     */
    internal val `lambda$1862008592`: @Composable RowScope.() -> Unit = { Text("Toggle Loading") }
}
