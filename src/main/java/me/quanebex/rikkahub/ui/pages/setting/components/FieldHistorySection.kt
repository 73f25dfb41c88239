/*
 * The earlier values of one profile field, under its text field. profile_history rows are grouped
 * by field key once for the page (groupByField); each field then shows its own list, collapsed to
 * a "history" toggle, newest change first, each with its time and the value it replaced. A field
 * with no history shows nothing.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.db.entity.ProfileHistoryEntity

/** Groups history rows by the profile field they belong to ("birthday", "occupation", ...). */
fun List<ProfileHistoryEntity>.groupByField(): Map<String, List<ProfileHistoryEntity>> =
    groupBy { it.fieldKey }

@Composable
fun FieldHistorySection(history: List<ProfileHistoryEntity>) {
    if (history.isEmpty()) return
    var expanded by remember { mutableStateOf(false) }
    val entries = remember(history) { history.sortedByDescending { it.createdAt } }
    Column(modifier = Modifier.fillMaxWidth()) {
        TextButton(onClick = { expanded = !expanded }) {
            Text(
                text = stringResource(R.string.profile_history_title) + " (${entries.size})",
                style = MaterialTheme.typography.labelMedium,
            )
            Icon(
                imageVector = if (expanded) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                contentDescription = null,
            )
        }
        AnimatedVisibility(visible = expanded) {
            Column(
                modifier = Modifier.padding(start = 12.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                entries.forEach { entry ->
                    Column {
                        Text(
                            text = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                                .format(Date(entry.createdAt)),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(
                            text = entry.oldValue.ifBlank { "—" },
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
            }
        }
    }
}
