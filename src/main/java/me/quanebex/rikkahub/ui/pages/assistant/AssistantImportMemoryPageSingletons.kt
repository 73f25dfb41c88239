/*
 * Collects the fixed slot contents of the memory import screen as composable lambdas held in one
 * object. Each is created once and reused, so every recomposition passes the same lambda
 * instances. Labels and placeholders resolve their strings when invoked in composition. The delete
 * icons read the error color from MaterialTheme at that moment, so text and tint follow the active
 * configuration and theme.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

internal object AssistantImportMemoryPageSingletons {
    val backButton: @Composable () -> Unit = {
        BackButton()
    }
    val l3PlaceholderText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.import_memory_l3_placeholder))
    }
    /**
     * Icon and label sit with no spacer between them, unlike stopButtonContent, which puts 4dp
     * between its icon and text.
     */
    val addButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Add, contentDescription = null)
        Text(stringResource(R.string.import_memory_add))
    }
    val milestoneLabelText: @Composable () -> Unit = {
        Text(stringResource(R.string.milestone_label))
    }
    val milestoneLabelPlaceholderText: @Composable () -> Unit = {
        Text(stringResource(R.string.milestone_label_placeholder))
    }
    /**
     * A null description marks this icon as decorative, and the error tint sets it apart as a
     * removing action. The theme is read each time the lambda runs, so the tint tracks light and
     * dark schemes.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.DeleteOutline,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error
        )
    }
    val milestoneTimeText: @Composable () -> Unit = {
        Text(stringResource(R.string.milestone_time))
    }
    val milestoneTimePlaceholderText: @Composable () -> Unit = {
        Text(stringResource(R.string.milestone_time_placeholder))
    }
    val milestoneContentText: @Composable () -> Unit = {
        Text(stringResource(R.string.milestone_content))
    }
    /**
     * Draws exactly what addButtonContent draws, so any visual change to one add button needs the
     * same edit here to keep both alike.
     */
    val addButtonContent2: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Add, contentDescription = null)
        Text(stringResource(R.string.import_memory_add))
    }
    val coreKeywordsLabelText: @Composable () -> Unit = {
        Text(stringResource(R.string.import_memory_core_keywords_label))
    }
    /**
     * Identical to deleteIcon, so the same rule applies: keep the two in step when editing either.
     */
    val deleteIcon2: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.DeleteOutline,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error
        )
    }
    val coreContentLabelText: @Composable () -> Unit = {
        Text(stringResource(R.string.import_memory_core_content_label))
    }
    val stopButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Stop, contentDescription = null)
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.import_memory_l1_stop))
    }
    /**
     * The LazyItemScope receiver lets this serve directly as a lazy list item, and it leaves 100dp
     * of blank space after the last entry.
     */
    val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(100.dp))
    }
}
