/*
 * Draws one Azure style name as a picker row's headline. When the row is selected the text is bold
 * and uses the primary colour; otherwise it is normal weight in onSurface.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * It keeps no state. AzureStylePickerItem builds a fresh instance on every composition and calls
 * it at once with ().
 */
internal class AzureStylePickerLabel(
    private val style: String,
    private val isSelected: Boolean,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = style,
            color = if (isSelected) MaterialTheme
                .colorScheme
                .primary else MaterialTheme
                .colorScheme
                .onSurface,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        )
    }

}
