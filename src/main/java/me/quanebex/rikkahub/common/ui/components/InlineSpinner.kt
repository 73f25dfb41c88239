/*
 * A small indeterminate spinner that fits in a row beside text or in an icon slot, in the primary
 * colour.
 */
package me.quanebex.rikkahub.common.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun InlineSpinner(
    size: Dp = 24.dp,
    strokeWidth: Dp = 2.dp,
) {
    CircularProgressIndicator(
        modifier = Modifier.size(size),
        color = MaterialTheme.colorScheme.primary,
        strokeWidth = strokeWidth,
    )
}
