/*
 * Renders the inside of the chat activity pill from an ActivityState. The content is a padded
 * horizontal row with 8 dp gaps, and each state variant fills it with its own content. A waiting
 * state shows a typing indicator, reasoning and tool use delegate to their own composables, and
 * replying shows a shimmering label. A completed single activity is shown as an expanded summary.
 * The lambda's receiver is AnimatedContentScope, so it can only be called from inside that scope,
 * such as the content of an AnimatedContent.
 */
@file:Suppress("ktlint:standard:property-naming")

package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.modifier.shimmer

internal object ComposableSingletonsActivityPillKt {
    /**
     * The lambda is held in a val of an object, so one instance is created and shared by every
     * caller.
     */
    internal val activityStateContent: @Composable AnimatedContentScope.(ActivityState) -> Unit =
        { state: ActivityState ->
            Row(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // States other than the five handled here fall into the else branch, which leaves
                // the padded row empty.
                when (state) {
                    is ActivityState.Waiting -> {
                        TypingIndicator(
                            dotSize = 7.dp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    is ActivityState.Reasoning -> {
                        ReasoningContent(state.startTimeMs, true)
                    }
                    is ActivityState.ToolUse -> {
                        ToolUseContent(state.toolName, state.displayName, true)
                    }
                    is ActivityState.Replying -> {
                        // Shimmer is switched on with no condition, because this branch is reached
                        // only while the state is Replying.
                        Text(
                            text = stringResource(R.string.chat_activity_replying),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.shimmer(true),
                        )
                    }
                    is ActivityState.CompletedSingle -> {
                        // ExpandedActivityContent takes an ActivityItem rather than a state, so
                        // the completed state's type, duration, count and display name are copied
                        // into a new item.
                        ExpandedActivityContent(
                            item =
                                ActivityItem(
                                    type = state.type,
                                    durationMs = state.durationMs,
                                    count = state.count,
                                    displayName = state.displayName,
                                ),
                        )
                    }
                    else -> {
                    }
                }
            }
        }
}
