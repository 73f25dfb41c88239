/*
 * Draws the content of the chat activity pill for whichever ActivityState an AnimatedContent
 * transition is targeting, all inside one padded, vertically centred row. Waiting, reasoning, tool
 * use and replying each show a live indicator. A single finished activity is drawn with the same
 * expanded view used for ActivityItem entries.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.ui.modifier.shimmer

/**
 * The AnimatedContentScope receiver lets this lambda be passed straight to AnimatedContent as its
 * content, with the state to draw arriving as targetState.
 */
internal val activityPillContent: @Composable AnimatedContentScope.(ActivityState) -> Unit = { targetState ->
  Row(modifier = Modifier.padding(
  horizontal = 14.dp,
  vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)){
    when (targetState) {
      is ActivityState.Waiting -> {
        TypingIndicator(dotSize = 7.dp, color = MaterialTheme.colorScheme.onSurfaceVariant)
      }
      is ActivityState.Reasoning -> {
        // In the pill, reasoning and tool use are always drawn with isActive = true, because
        // finished work takes the CompletedSingle branch below instead.
        ReasoningContent(startedAtMs = targetState.startTimeMs, isActive = true)
      }
      is ActivityState.ToolUse -> {
        ToolUseContent(toolName = targetState.toolName, displayName = targetState.displayName, isActive = true)
      }
      is ActivityState.Replying -> {
        androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(id = me.quanebex.rikkahub.R.string.chat_activity_replying), modifier = Modifier.shimmer(isLoading = true), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
      }
      is ActivityState.CompletedSingle -> {
        // Copies the state's type, durationMs, count and displayName, in that order, into an
        // ActivityItem so the pill reuses the expanded layout.
        ExpandedActivityContent(activity = me.quanebex.rikkahub.ui.components.chat.ActivityItem(targetState.type, targetState.durationMs, targetState.count, targetState.displayName))
      }
      else -> {}
    }
  }
}
