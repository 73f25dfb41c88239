/*
 * Renders one assistant filter chip in a lazy list, picking the id at the given index and showing
 * a check mark when that id is in selectedIds, or the assistant's avatar otherwise. A click only
 * passes the id to onToggle, so the chip changes state only once the caller supplies a new
 * selectedIds.
 */
package me.quanebex.rikkahub.ui.pages.discover

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.core.data.model.Avatar
import me.quanebex.rikkahub.ui.components.ui.UIAvatar

internal class PersonnelFilterItem(
    private val items: List<String>,
    private val selectedIds: Set<String>,
    private val onToggle: (String) -> Unit,
    private val getAssistantName: (String) -> String,
    private val getAssistantAvatar: (String) -> Avatar,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val id = items[index]
        val isSelected = selectedIds.contains(id)

        FilterChip(
            selected = isSelected,
            onClick = remember(onToggle, id) { { onToggle(id) } },
            label = { Text(text = getAssistantName(id)) },
            leadingIcon = {
                if (isSelected) {
                    Icon(
                        imageVector = Icons.Rounded.Check,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                } else {
                    UIAvatar(
                        name = getAssistantName(id),
                        value = getAssistantAvatar(id),
                        modifier = Modifier.size(20.dp),
                    )
                }
            },
        )
    }
}
