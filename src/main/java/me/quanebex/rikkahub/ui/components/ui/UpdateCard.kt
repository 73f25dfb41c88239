/*
 * Keeps the update card's download icon as a private composable lambda, and its null
 * contentDescription makes accessibility services treat the icon as decorative.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private val updateCardIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Download,
        contentDescription = null
    )
}
