/*
 * Holds one composable lambda that draws the rounded Edit icon with no content description. It is
 * a field of a singleton object, so it is created once.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ComposableSingletonsAssistantPickerKt {
    internal val editIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Edit,
            contentDescription = null,
        )
    }
}
