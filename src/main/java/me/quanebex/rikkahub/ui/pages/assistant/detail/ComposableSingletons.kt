/*
 * Holds composable lambdas for the assistant detail screen's slots: a back button, add and delete
 * icons, dialog button texts and task form labels. Each is a top-level value, so it is built once
 * and the same instance goes to every slot that takes it. String resources and theme colours are
 * still read when the lambda runs, so they follow the current locale and theme.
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

internal val backNavigationIcon: @Composable () -> Unit = { BackButton() }

internal val addActionIcon: @Composable () -> Unit =
    { Icon(Icons.Rounded.Add, "Add") }

/**
 * The RowScope receiver matches a button's content slot, where the text is laid out inside a Row.
 */
internal val firstDialogConfirmText: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.confirm)) }

internal val firstDialogCancelText: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.cancel)) }

internal val agentTaskAddText: @Composable () -> Unit =
    { Text(stringResource(R.string.agent_task_add)) }

internal val agentTaskNameLabel: @Composable () -> Unit =
    { Text(stringResource(R.string.agent_task_name)) }

internal val agentTaskRepeatIntervalLabel: @Composable () -> Unit =
    { Text(stringResource(R.string.agent_task_repeat_interval)) }

internal val agentTaskInstructionLabel: @Composable () -> Unit =
    { Text(stringResource(R.string.agent_task_instruction)) }

internal val secondDialogCancelText: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.cancel)) }

internal val secondDialogConfirmText: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.confirm)) }

/**
 * The tint comes from the theme's error colour at composition, which marks the action as
 * destructive.
 */
internal val deleteActionIcon: @Composable () -> Unit =
    { Icon(Icons.Rounded.Delete, "Delete", tint = MaterialTheme.colorScheme.error) }

internal val thirdDialogConfirmText: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.confirm)) }

internal val thirdDialogCancelText: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.cancel)) }

/**
 * TextAlign.Start aligns the title to the layout's start edge, which flips in right-to-left
 * locales.
 */
internal val agentTaskEditTitle: @Composable () -> Unit =
    { Text(text = stringResource(R.string.agent_task_edit_title), textAlign = TextAlign.Start) }
