/*
 * Supplies fixed composable lambdas for an agent task management screen: a title, a back button,
 * add and delete icons, form field labels and dialog button labels. Each value is built once when
 * the object is first used, so every caller shares the same lambda instance. Strings are looked up
 * through stringResource when the lambda is composed, so the text follows the current locale.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

/** Shared composable lambdas used by the agent task page; none of them capture state. */
internal object ComposableSingletonsAssistantAgentTaskPageKt {

  /**
   * The title text is looked up again on each composition rather than stored as a string.
   */
  internal val managerTitle: @Composable () -> Unit =
      { Text(text = stringResource(id = R.string.agent_task_manager)) }

  /**
   * Calls BackButton with no arguments, so its own default behaviour applies.
   */
  internal val backButton: @Composable () -> Unit = { BackButton() }

  /**
   * This contentDescription is a fixed English literal, unlike the visible labels, which come from
   * string resources.
   */
  internal val addIcon: @Composable () -> Unit =
      { Icon(imageVector = Icons.Rounded.Add, contentDescription = "Add") }

  // Confirm and cancel button labels.
  internal val confirmText1: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(id = R.string.confirm)) }

  /**
   * The RowScope receiver fits the content slot of Material3 buttons such as TextButton, which
   * place their content in a Row.
   */
  internal val cancelText1: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(id = R.string.cancel)) }

  internal val addText: @Composable () -> Unit =
      { Text(text = stringResource(id = R.string.agent_task_add)) }
  internal val nameText: @Composable () -> Unit =
      { Text(text = stringResource(id = R.string.agent_task_name)) }
  internal val repeatIntervalText: @Composable () -> Unit =
      { Text(text = stringResource(id = R.string.agent_task_repeat_interval)) }
  internal val instructionText: @Composable () -> Unit =
      { Text(text = stringResource(id = R.string.agent_task_instruction)) }

  /**
   * The content is the same as confirmText1 and cancelText1, but each val is a separate lambda
   * instance.
   */
  internal val confirmText2: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(id = R.string.confirm)) }
  internal val cancelText2: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(id = R.string.cancel)) }

  internal val confirmText3: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(id = R.string.confirm)) }

  /**
   * The tint uses the error colour of the current MaterialTheme, read during composition, so it
   * follows theme changes.
   */
  internal val deleteIcon: @Composable () -> Unit =
      {
        Icon(
          imageVector = Icons.Rounded.Delete,
          contentDescription = "Delete",
          tint = MaterialTheme.colorScheme.error,
        )
      }

  // Delete confirmation dialog labels.
  internal val confirmText4: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(id = R.string.confirm)) }
  internal val cancelText3: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(id = R.string.cancel)) }
  internal val deleteText: @Composable () -> Unit =
      { Text(text = stringResource(id = R.string.delete)) }
  internal val deleteConfirmText: @Composable () -> Unit =
      { Text(text = stringResource(id = R.string.agent_task_delete_confirm)) }

  internal val confirmText5: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(id = R.string.confirm)) }
  internal val cancelText4: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(id = R.string.cancel)) }
  /**
   * TextAlign.Start follows the layout direction, so in right-to-left locales the title aligns to
   * the right.
   */
  internal val editTitleText: @Composable () -> Unit =
      {
        Text(
          text = stringResource(id = R.string.agent_task_edit_title),
          textAlign = TextAlign.Start,
        )
      }
}
