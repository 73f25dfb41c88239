/*
 * Holds composable lambdas for the memory-editing page: its top bar, core-memory and milestone
 * fields, keyword and detail labels, a stop-generation button and a list footer. Each is a
 * top-level val, so it is created once and the same instance is passed on later recompositions.
 * Some read text through stringResource; others show fixed literal text.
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

internal val importMemoryTitle: @Composable () -> Unit = @Composable {
    Text("完善智能体记忆")
}

internal val importMemoryBackButton: @Composable () -> Unit = @Composable {
    BackButton()
}

// Declared after the title and back button so both are initialized when referenced
@OptIn(ExperimentalMaterial3Api::class)
internal val importMemoryTopBar: @Composable () -> Unit = @Composable {
    // The stored title and back-button lambdas go straight into the title and navigationIcon
    // slots, with no new wrapper lambdas around them.
    TopAppBar(
        title = importMemoryTitle,
        navigationIcon = importMemoryBackButton
    )
}

internal val coreMemoryPlaceholder: @Composable () -> Unit = @Composable {
    Text("描述你们之间的羁绊、约定和核心身份标识...")
}

/**
 * The RowScope receiver lets this fill a row-based content slot, so the icon and text sit side by
 * side.
 */
internal val addCoreMemoryButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // A null contentDescription makes the icon decorative for accessibility; the text beside it
    // names the action.
    Icon(Icons.Rounded.Add, null)
    Text("添加")
}

internal val milestoneLabelLabel: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.milestone_label))
}

internal val milestoneLabelPlaceholder: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.milestone_label_placeholder))
}

internal val milestoneDeleteIcon: @Composable () -> Unit = @Composable {
    // The error color is read from MaterialTheme during composition, so the tint follows the
    // current theme.
    Icon(Icons.Rounded.DeleteOutline, null, tint = MaterialTheme.colorScheme.error)
}

internal val milestoneTimeLabel: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.milestone_time))
}

internal val milestoneTimePlaceholder: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.milestone_time_placeholder))
}

internal val milestoneContentLabel: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.milestone_content))
}

/**
 * Same content as addCoreMemoryButtonContent, but a separate instance for the milestone list.
 */
internal val addMilestoneButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(Icons.Rounded.Add, null)
    Text("添加")
}

internal val keywordsLabel: @Composable () -> Unit = @Composable {
    Text("关键词 (选填，逗号分隔)")
}

internal val memoryDeleteIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.Rounded.DeleteOutline, null, tint = MaterialTheme.colorScheme.error)
}

internal val memoryDetailLabel: @Composable () -> Unit = @Composable {
    Text("记忆详情")
}

internal val stopGenerationButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(Icons.Rounded.Stop, null)
    // This 4dp gap separates icon and label; the add buttons have no such gap.
    Spacer(Modifier.width(4.dp))
    Text("停止生成")
}

/**
 * The LazyItemScope receiver lets this be passed as lazy-list item content, adding 100dp of empty
 * space after the last entry.
 */
internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
    Spacer(Modifier.height(100.dp))
}
