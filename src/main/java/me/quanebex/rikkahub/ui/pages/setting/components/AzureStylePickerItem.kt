/*
 * Builds one row of a lazy list of Azure styles. It takes the style at the given index and marks
 * it selected when it matches currentStyle. AzureStylePickerLabel draws the text, and a tap runs
 * StylePickerClick. A faint divider follows each row.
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.hugeicons.HugeIcons
import me.quanebex.hugeicons.stroke.Tick02
import me.quanebex.rikkahub.ui.hooks.PremiumHaptics

class AzureStylePickerItem(
    private val items: List<String>,
    private val currentStyle: String,
    private val haptics: PremiumHaptics,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must be a valid position in items, otherwise this lookup throws
        // IndexOutOfBoundsException.
        val style = items[index]
        // The match is exact and case-sensitive, so with currentStyle "cheerful" a row named
        // "Cheerful" is not selected.
        val isSelected = style == currentStyle
        // All three inputs are keys, so the same click object survives recomposition and is
        // rebuilt only when one of them changes.
        val onClick = remember(haptics, onSelect, style) {
            StylePickerClick(haptics, onSelect, style)
        }

        // A selected row shows the tick and a primaryContainer background at 30% alpha. Other rows
        // have no trailing slot and the plain surface colour.
        ListItem(
            headlineContent = {
                AzureStylePickerLabel(style, isSelected)()
            },
            modifier = Modifier.clickable(
                onClick = onClick
            ),
            trailingContent = if (isSelected) {
                { Icon(HugeIcons.Tick02, contentDescription = null) }
            } else null,
            colors = ListItemDefaults.colors(
                containerColor = if (isSelected) MaterialTheme
                    .colorScheme
                    .primaryContainer
                    .copy(
                        0.3f
                    ) else MaterialTheme
                    .colorScheme
                    .surface
            ),
        )
        // The divider is inset 16 dp on each side and drawn in onSurface at 8% alpha.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme
                .colorScheme
                .onSurface
                .copy(0.08f)
        );
    }

}
