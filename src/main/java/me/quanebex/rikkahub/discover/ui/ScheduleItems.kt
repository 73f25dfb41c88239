/*
 * The rows of the schedule page. SwipeableScheduleItem is a pending to-do: swipe to delete, the
 * check box completes it, the clock arranges it in the planner, a tap edits it. ScheduleItem is the
 * plain row of the completed list; its list content (ScheduleItemContent) hands it the composer of
 * the lazy item it draws in, so it runs its body in that composer.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.ui.components.ui.PhysicsSwipeToDelete

@Composable
fun SwipeableScheduleItem(
    schedule: ScheduleEntity,
    onToggleComplete: () -> Unit,
    onEdit: () -> Unit,
    onArrange: () -> Unit,
    onDelete: () -> Unit,
) {
    PhysicsSwipeToDelete(onDelete = onDelete) { shape ->
        Surface(shape = shape, color = MaterialTheme.colorScheme.surfaceContainerLow) {
            ScheduleRow(schedule, onToggleComplete, onEdit) {
                IconButton(onClick = onArrange) { ComposableSingletonsScheduleScreenKt.arrangeTimeIcon() }
            }
        }
    }
}

/**
 * Called with the composer of the lazy item that ScheduleItemContent draws; [changed] is that
 * caller's change mask.
 */
fun ScheduleItem(
    schedule: ScheduleEntity,
    onToggle: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    val body: @Composable () -> Unit = {
        ScheduleRow(schedule, onToggle, onEdit) {
            IconButton(onClick = onDelete) { ComposableSingletonsScheduleScreenKt.deleteIcon() }
        }
    }
    @Suppress("UNCHECKED_CAST")
    (body as (Composer, Int) -> Unit)(composer, changed)
}

@Composable
private fun ScheduleRow(
    schedule: ScheduleEntity,
    onToggle: () -> Unit,
    onEdit: () -> Unit,
    trailing: @Composable () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onEdit).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = schedule.isCompleted, onCheckedChange = { onToggle() })
        Column(Modifier.weight(1f)) {
            Text(
                text = schedule.title,
                style = MaterialTheme.typography.bodyLarge,
                textDecoration = if (schedule.isCompleted) TextDecoration.LineThrough else null,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (schedule.content.isNotBlank()) {
                Text(
                    text = schedule.content,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        trailing()
    }
}
