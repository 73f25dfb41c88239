/*
 * Renders a chat card for one print task, found by id in the task list that PrintTaskManager
 * exposes as a flow, so the card recomposes whenever the manager publishes a new list.
 * PrintTaskCard resolves the task and shows either a missing-task note or PrintTaskCardBody, which
 * lays out the title, status badge, device, preview, send progress, messages and action buttons.
 * The buttons launch confirm, cancel or retry on a scope tied to the card's composition. The card
 * never changes a task itself and only reflects the state the manager publishes next.
 * PrintStatusBadge maps each status to a label and a colour pair.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Print
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.data.print.PrintTask
import me.quanebex.rikkahub.data.print.PrintTaskManager
import me.quanebex.rikkahub.data.print.PrintTaskStatus
import me.quanebex.rikkahub.ui.components.richtext.ZoomableAsyncImage
import me.quanebex.rikkahub.ui.theme.AppShapes
import org.koin.compose.koinInject

/**
 * Takes only the id, not the task, so the card always shows the manager's latest copy rather than
 * a snapshot taken when the chat message was built.
 */
@Composable
fun PrintTaskCard(
  taskId: String,
  modifier: Modifier = Modifier,
  printTaskManager: PrintTaskManager = koinInject(),
) {
  // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so updates
  // pause while the screen is in the background and resume with the latest list.
  val tasks by printTaskManager.tasks.collectAsStateWithLifecycle()
  // A linear scan that takes the first match. An id that is not in the list gives null.
  val task = tasks.firstOrNull { it.record.taskId == taskId }

  Surface(
    modifier = modifier.fillMaxWidth(),
    shape = AppShapes.cardMedium,
    color = MaterialTheme.colorScheme.surfaceContainerLow,
    contentColor = MaterialTheme.colorScheme.onSurface,
  ) {
    Column(modifier = Modifier.padding(16.dp)) {
      if (task == null) {
        Text(
          stringResource(R.string.print_card_task_missing),
          style = MaterialTheme.typography.bodySmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Returns from the Column content lambda only, so the Surface still draws with just the
        // missing-task note inside.
        return@Column
      }
      PrintTaskCardBody(task = task, manager = printTaskManager)
    }
  }
}

@Composable
private fun PrintTaskCardBody(task: PrintTask, manager: PrintTaskManager) {
  val record = task.record
  // This scope is cancelled when the card leaves composition, which also cancels any confirm,
  // cancel or retry call still suspended at that point.
  val scope = rememberCoroutineScope()
  Row(verticalAlignment = Alignment.CenterVertically) {
    Icon(
      Icons.Rounded.Print,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
      tint = MaterialTheme.colorScheme.primary,
    )
    Spacer(Modifier.width(8.dp))
    Text(
      text = record.title,
      modifier = Modifier.weight(1f),
      style = MaterialTheme.typography.titleSmall,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
    )
    PrintStatusBadge(record.status)
  }

  Spacer(Modifier.height(6.dp))
  // A null or blank name falls back to the placeholder string, so a name of "  " shows the
  // placeholder, not an empty line.
  val deviceName = record.deviceName?.takeIf { it.isNotBlank() }
    ?: stringResource(R.string.print_card_no_device)
  Text(
    deviceName,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    style = MaterialTheme.typography.bodySmall,
  )

  task.previewFile?.absolutePath?.takeIf { !record.status.isTerminal }?.let { path ->
    Spacer(Modifier.height(8.dp))
    ZoomableAsyncImage(
      model = "file://$path",
      contentDescription = stringResource(R.string.print_card_preview),
      modifier = Modifier
        .fillMaxWidth()
        .height(180.dp),
    )
  }

  // The rowCount > 0 check keeps the progress division below from dividing by zero.
  if (record.status == PrintTaskStatus.SENDING && record.rowCount > 0) {
    Spacer(Modifier.height(8.dp))
    // Remembered per record, so a new lambda is built only when the record changes. For example,
    // 30 sent of 120 rows gives 0.25. The coerceIn clamps a count that runs past the total, so 130
    // of 120 shows 1.0.
    val progress = remember(record) {
      { (record.sentRows.toFloat() / record.rowCount).coerceIn(0f, 1f) }
    }
    LinearProgressIndicator(
      progress = progress,
      modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(4.dp))
    Text(
      stringResource(R.string.print_card_progress_fmt, record.sentRows, record.rowCount),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall,
    )
  }

  // An error message is shown in any status. For COMPLETED it uses the muted colour instead of the
  // error colour, since the task still finished.
  record.errorMessage?.let { message ->
    Spacer(Modifier.height(8.dp))
    Text(
      text = message,
      color = when (record.status) {
        PrintTaskStatus.COMPLETED -> MaterialTheme.colorScheme.onSurfaceVariant
        else -> MaterialTheme.colorScheme.error
      },
      style = MaterialTheme.typography.bodySmall,
    )
  }
  if (record.status == PrintTaskStatus.COMPLETED) {
    Spacer(Modifier.height(4.dp))
    Text(
      stringResource(R.string.print_card_completed_note),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall,
    )
  }

  // Decides whether the action row is drawn at all. FAILED counts only when no rows were sent:
  // FAILED with 0 rows offers Retry, while FAILED with 5 rows shows no buttons.
  val awaitingAction =
    record.status == PrintTaskStatus.AWAITING_CONFIRMATION ||
    record.status == PrintTaskStatus.CONNECTING ||
    record.status == PrintTaskStatus.SENDING ||
    (record.status == PrintTaskStatus.FAILED && record.sentRows == 0)
  if (awaitingAction) {
    Spacer(Modifier.height(10.dp))
    Row(
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      if (record.status == PrintTaskStatus.AWAITING_CONFIRMATION) {
        // Confirm is disabled once a cancel has been requested. The Cancel button beside it has no
        // enabled flag, so it stays tappable.
        Button(
          onClick = { scope.launch { manager.confirm(record.taskId) } },
          enabled = !task.cancelRequested,
        ) {
          Text(stringResource(R.string.print_card_confirm_print))
        }
        TextButton(
          onClick = { scope.launch { manager.cancel(record.taskId) } },
          colors = ButtonDefaults.textButtonColors(
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
          ),
        ) {
          Text(stringResource(R.string.print_card_cancel_print))
        }
      }
      if (record.status == PrintTaskStatus.CONNECTING || record.status == PrintTaskStatus.SENDING) {
        // While connecting or sending, Cancel disables itself after the first request and its
        // label switches to the cancelling text. This stops repeated cancel calls.
        TextButton(
          onClick = { scope.launch { manager.cancel(record.taskId) } },
          enabled = !task.cancelRequested,
          colors = ButtonDefaults.textButtonColors(
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
          ),
        ) {
          Text(
            if (task.cancelRequested) {
              stringResource(R.string.print_card_cancelling)
            } else {
              stringResource(R.string.print_card_cancel_print)
            },
          )
        }
      }
      if (record.status == PrintTaskStatus.FAILED && record.sentRows == 0) {
        // Retry has no enabled guard, so each tap launches another retry call until the manager
        // publishes a status other than FAILED.
        Button(onClick = { scope.launch { manager.retry(record.taskId) } }) {
          Text(stringResource(R.string.print_card_retry))
        }
      }
    }
    // Shows the hint under the buttons for as long as a cancel is pending during connecting or
    // sending.
    if ((record.status == PrintTaskStatus.CONNECTING || record.status == PrintTaskStatus.SENDING) && task.cancelRequested) {
      Spacer(Modifier.height(4.dp))
      Text(
        stringResource(R.string.print_card_cancel_hint),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }
}

@Composable
private fun PrintStatusBadge(status: PrintTaskStatus) {
  // This is a when expression over the enum with no else branch, so a new PrintTaskStatus value
  // will not compile until it gets a branch here. FAILED and OUTCOME_UNKNOWN share the error
  // colours. CONNECTING and SENDING share colours but differ in label.
  val (label, container, onContainer) = when (status) {
    PrintTaskStatus.PREPARING -> Triple(
      stringResource(R.string.print_card_status_preparing),
      MaterialTheme.colorScheme.secondaryContainer,
      MaterialTheme.colorScheme.onSecondaryContainer,
    )
    PrintTaskStatus.AWAITING_CONFIRMATION -> Triple(
      stringResource(R.string.print_card_status_awaiting),
      MaterialTheme.colorScheme.tertiaryContainer,
      MaterialTheme.colorScheme.onTertiaryContainer,
    )
    PrintTaskStatus.CONNECTING, PrintTaskStatus.SENDING -> Triple(
      stringResource(
        if (status == PrintTaskStatus.CONNECTING) {
          R.string.print_card_status_connecting
        } else {
          R.string.print_card_status_sending
        },
      ),
      MaterialTheme.colorScheme.secondaryContainer,
      MaterialTheme.colorScheme.onSecondaryContainer,
    )
    PrintTaskStatus.COMPLETED -> Triple(
      stringResource(R.string.print_card_status_completed),
      MaterialTheme.colorScheme.primaryContainer,
      MaterialTheme.colorScheme.onPrimaryContainer,
    )
    PrintTaskStatus.FAILED -> Triple(
      stringResource(R.string.print_card_status_failed),
      MaterialTheme.colorScheme.errorContainer,
      MaterialTheme.colorScheme.onErrorContainer,
    )
    PrintTaskStatus.CANCELLED -> Triple(
      stringResource(R.string.print_card_status_cancelled),
      MaterialTheme.colorScheme.surfaceContainerHighest,
      MaterialTheme.colorScheme.onSurfaceVariant,
    )
    PrintTaskStatus.OUTCOME_UNKNOWN -> Triple(
      stringResource(R.string.print_card_status_unknown),
      MaterialTheme.colorScheme.errorContainer,
      MaterialTheme.colorScheme.onErrorContainer,
    )
  }
  // The colours picked above become the pill's container and content colours, so the Text inherits
  // onContainer.
  Surface(shape = AppShapes.buttonPill, color = container, contentColor = onContainer) {
    Text(
      text = label,
      modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
      style = MaterialTheme.typography.labelSmall,
    )
  }
}
