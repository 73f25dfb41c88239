/*
 * Draws one MiniMax style name as a picker row's headline. A selected entry is bold in the primary
 * colour, and the rest are normal weight in onSurface.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * It holds only the text and a selected flag. Callers build it and invoke it with () within
 * composition.
 */
internal class MiniMaxStylePickerLabel(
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
