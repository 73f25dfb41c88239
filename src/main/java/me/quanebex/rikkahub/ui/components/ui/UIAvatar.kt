/*
 * Holds avatar-editing labels as private composable lambdas, each drawing one Text from a string
 * resource so the wording follows the device locale. The RowScope receiver lets most of them fill
 * a Row-scoped content slot, such as button content, while the change-avatar text has no receiver
 * and fits a plain composable slot.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.R

private val avatarCancelButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.avatar_cancel))
}

private val avatarChangeAvatarText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.avatar_change_avatar))
}

private val avatarPickImageButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.avatar_pick_image))
}

private val avatarPickEmojiButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.avatar_pick_emoji))
}

private val avatarInputUrlButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.avatar_input_url))
}

private val avatarResetButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.avatar_reset))
}

/**
 * Shows a fixed literal instead of a resource, so unlike the other labels it reads the same in
 * every locale.
 */
private val toggleLoadingButton: @Composable RowScope.() -> Unit = {
    Text(text = "Toggle Loading")
}
