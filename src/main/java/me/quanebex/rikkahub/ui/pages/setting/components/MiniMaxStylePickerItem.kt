/*
 * Renders one row of a lazy list of style names and highlights the row whose text equals the
 * current style. Each instance holds the full list, the current style, the haptics helper and the
 * selection callback. Each invoke reads the item at the given index, so the index must lie inside
 * the list. Clicking a row runs a StylePickerClick built from the haptics, the callback and that
 * row's style.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.Lucide
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

class MiniMaxStylePickerItem(
    private val items: List<String>,
    private val currentStyle: String,
    private val haptics: PremiumHaptics,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val style = items[index]
        // Selection is exact string equality, so a style name that appears twice in the list would
        // mark every copy as selected.
        val selected = style == currentStyle
        // Keyed on haptics, callback and style, so the click handler is reused across
        // recompositions and rebuilt only when one of them changes.
        val selectStyle: () -> Unit = remember(haptics, onSelect, style) {
            StylePickerClick(haptics, onSelect, style)
        }
        ListItem(
            headlineContent = {
                Text(
                    text = style,
                    color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                )
            },
            modifier = Modifier.clickable(onClick = selectStyle),
            trailingContent = if (selected) ({ Icon(Lucide.Check, null, tint = MaterialTheme.colorScheme.primary) }) else null,
            colors = ListItemDefaults.colors(
                containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f) else MaterialTheme.colorScheme.surface
            )
        )
        HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
    }
}
