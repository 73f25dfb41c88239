/*
 * Holds fixed pieces of schedule UI content. Each is created once as a val of a singleton object,
 * so every use shares the same lambda instead of allocating a new one. None takes parameters, and
 * they read only string resources and the current theme. That lets them serve as slot content such
 * as icons, an input placeholder and button labels.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.MoreTime
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.discover.R

object ComposableSingletonsScheduleScreenKt {
  internal val addIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.Rounded.Add, null)
  }

  internal val arrangeTimeIcon: @Composable () -> Unit = @Composable {
    // A tint of primary at 70% alpha keeps the icon tied to the active colour scheme while looking
    // softer than full-strength primary.
    Icon(
      imageVector = Icons.Rounded.MoreTime,
      contentDescription = stringResource(R.string.schedule_arrange_time),
      tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f)
    )
  }

  internal val inputHint: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.discover_schedule_input_hint))
  }

  internal val scheduleOptimizationActionLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = stringResource(R.string.auto_task_optimization_action),
      style = MaterialTheme.typography.labelMedium
    )
  }

  /**
   * The RowScope receiver fits row-based content slots such as button labels, and these two labels
   * use the platform's android.R strings rather than the module's own R.
   */
  internal val okLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(android.R.string.ok))
  }

  internal val cancelLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(android.R.string.cancel))
  }

  internal val deleteIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.Rounded.Delete, null, modifier = Modifier.size(18.dp))
  }
}
