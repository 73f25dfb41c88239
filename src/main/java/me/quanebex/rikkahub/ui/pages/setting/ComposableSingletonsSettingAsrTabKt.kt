/*
 * Supplies reusable composable pieces for this settings tab: a down-arrow icon for a dropdown, and
 * cancel and save labels for buttons.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.R

internal object `ComposableSingletons$SettingAsrTabKt` {
    // Dropdown indicator icon
    internal val arrowDownIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.KeyboardArrowDown,
            contentDescription = null
        )
    }

    /**
     * The RowScope receiver fits button content slots, which take row-scoped lambdas. The text
     * comes from string resources, so it follows the app's locale.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    /**
     * This is the save label, built the same way as the cancel label above.
     */
    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.chat_page_save))
    }
}
