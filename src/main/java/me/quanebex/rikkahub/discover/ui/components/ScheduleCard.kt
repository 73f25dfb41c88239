/*
 * The schedule summary on the discover page: today's progress and the next pending to-dos. The
 * whole card opens the schedule page.
 */
package me.quanebex.rikkahub.discover.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.db.entity.ScheduleEntity
import me.quanebex.rikkahub.ui.theme.AppShapes

/** Shows at most three of [upcomingSchedules], in the order given. */
@Composable
fun ScheduleCard(
    todayProgress: Float,
    todayCompletedCount: Int,
    unfinishedCount: Int,
    upcomingSchedules: List<ScheduleEntity>,
    onClick: () -> Unit,
) {
    // The Surface takes onClick itself, so a tap anywhere on the card, including the progress bar
    // and the list, runs onClick.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = AppShapes.cardLarge,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The title takes weight(1f), which pushes the count text to the end of the row.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = stringResource(R.string.discover_page_schedule),
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier.weight(1f),
                )
                // The format string receives two arguments in this order: first today's completed
                // count, then the unfinished count. Swapping them would swap the numbers shown.
                Text(
                    text = stringResource(
                        me.quanebex.rikkahub.discover.R.string.discover_schedule_count,
                        todayCompletedCount,
                        unfinishedCount,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The progress is passed as a lambda that reads todayProgress. ScheduleViewModel gives
            // 0 when no to-do starts today; 2 done out of 5 gives 0.4.
            LinearProgressIndicator(progress = { todayProgress }, modifier = Modifier.fillMaxWidth())
            // take(3) shows every item when the list has fewer than three and nothing when it is
            // empty. The order is the caller's; the pending list is sorted by priority, then
            // urgency. Each title stays on one line and ends in an ellipsis when it is too long.
            upcomingSchedules.take(3).forEach { schedule ->
                Text(
                    text = "• ${schedule.title}",
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
