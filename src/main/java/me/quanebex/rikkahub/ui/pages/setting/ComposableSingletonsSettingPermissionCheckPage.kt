/*
 * Holds fixed composable lambdas for the permission check screen: its title text, a back arrow
 * icon and the check button's label.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.R

val permissionCheckTitle: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.permission_check_title))
}

val permissionBackIcon: @Composable () -> Unit = @Composable {
    // A null content description means accessibility services do not announce the arrow.
    Icon(Icons.AutoMirrored.Rounded.ArrowBack, null)
}

/**
 * The RowScope receiver matches a button's content slot.
 */
val permissionCheckButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.permission_check_btn_check))
}
