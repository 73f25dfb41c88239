/*
 * Draws an editable card for one milestone: a label field with a delete button beside it, then a
 * date field and a content field. Edits are written straight into the passed MilestoneItem, while
 * deletion goes through the view model by position.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * index must be this item's current position in the view model's milestone list, because removal
 * is done by position rather than by item.
 */
@Composable
private fun MilestoneItemEditor(
    item: MilestoneItem,
    vm: AssistantImportMemoryVM,
    index: Int,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the label all the row width left after the fixed-size delete button.
            OutlinedTextField(
                value = item.label,
                onValueChange = { item.label = it },
                label = { Text("标签") },
                placeholder = { Text("标签") },
                modifier = Modifier.weight(1f),
                singleLine = true,
            )
            IconButton(onClick = { vm.removeMilestone(index) }) {
                Icon(Icons.Default.Delete, contentDescription = "删除")
            }
        }
        // The placeholder only hints at a format, and any typed text is stored without a check.
        OutlinedTextField(
            value = item.date,
            onValueChange = { item.date = it },
            label = { Text("日期") },
            placeholder = { Text("yyyy-MM-dd") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // This field is not single-line, unlike the others, so event content can span several
        // lines.
        OutlinedTextField(
            value = item.content,
            onValueChange = { item.content = it },
            label = { Text("事件内容") },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
