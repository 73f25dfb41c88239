/*
 * A compact dropdown for settings rows: shows the selected option's text with an arrow, and opens
 * a menu of all options; picking one calls onOptionSelected and closes the menu.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.ui.theme.AppShapes

/**
 * Select keeps only whether the menu is open; the caller owns the selection. The shown text
 * changes only when the caller passes a new selectedOption after onOptionSelected fires.
 * selectedOption does not have to be one of options, because it is only passed through
 * optionToString. An empty options list opens an empty menu.
 */
@Composable
fun <T> Select(
    options: List<T>,
    selectedOption: T,
    onOptionSelected: (T) -> Unit,
    modifier: Modifier = Modifier,
    optionToString: (T) -> String = { it.toString() },
) {
    // Starts closed. It is remembered without keys, so it lasts across recompositions but resets
    // when Select leaves the composition.
    var expanded by remember { mutableStateOf(false) }
    // The Box is the parent that the DropdownMenu anchors to, so the menu opens at the surface.
    Box(modifier = modifier) {
        Surface(
            onClick = { expanded = true },
            shape = AppShapes.buttonSquared,
            color = MaterialTheme.colorScheme.surfaceContainerHigh,
        ) {
            // The end padding is smaller than the start padding, so the arrow sits nearer the edge
            // than the text does.
            Row(
                modifier = Modifier.padding(start = 12.dp, end = 4.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // weight(1f, fill = false) lets the text take at most the width left beside the
                // arrow and shrink when it is shorter. A long label ellipsizes on one line instead
                // of pushing the arrow out.
                Text(
                    text = optionToString(selectedOption),
                    modifier = Modifier.weight(1f, fill = false),
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Icon(
                    imageVector = Icons.Rounded.ArrowDropDown,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        // Dismissing the menu by tapping outside it or going back only closes it. onOptionSelected
        // is not called, so the selection stays as it was.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            shape = AppShapes.buttonSquared,
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        ) {
            // There is one item per option, in list order, and duplicates appear twice. A click
            // closes the menu first and then reports the option, even when it is the one already
            // selected. There is no equality check.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(optionToString(option)) },
                    onClick = {
                        expanded = false
                        onOptionSelected(option)
                    },
                )
            }
        }
    }
}
