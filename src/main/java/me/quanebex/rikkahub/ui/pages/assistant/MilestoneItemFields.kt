/*
 * Renders an editable card for one milestone. The card has a label field with a delete button,
 * then a date field and a multi-line content field. Each edit is written straight into the passed
 * MilestoneItem, while deletion goes through the view model by position. Nothing here holds its
 * own state, so the caller owns the item and its list.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Trash2

@Composable
internal fun MilestoneItemFields(item: MilestoneItem, vm: AssistantImportMemoryVM, index: Int) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // weight(1f) gives this field all the row width left beside the delete button.
            OutlinedTextField(
                value = item.label,
                onValueChange = { item.label = it },
                label = { Text("标签") },
                placeholder = { Text("标签") },
                modifier = Modifier.weight(1f),
                singleLine = true
            )
            // The index is captured when this composes, so it must still be the item's position in
            // the view model's list when the button is clicked.
            IconButton(onClick = { vm.removeMilestone(index) }) {
                Icon(Lucide.Trash2, contentDescription = "删除")
            }
        }
        // The date is free text, and nothing here parses or checks its format.
        OutlinedTextField(
            value = item.date,
            onValueChange = { item.date = it },
            label = { Text("日期") },
            placeholder = { Text("日期") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        OutlinedTextField(
            value = item.content,
            onValueChange = { item.content = it },
            label = { Text("内容") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
