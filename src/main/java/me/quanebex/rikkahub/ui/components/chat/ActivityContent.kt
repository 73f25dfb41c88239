/*
 * The small pieces a reply's activity is drawn with: three pulsing dots while the assistant types,
 * a thinking label with its running time, a tool label, and one finished activity ("Searched the
 * web ×3", "Reasoned 4s").
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.modifier.shimmer

/** Three dots that fade in turn. */
@Composable
fun TypingIndicator(
    modifier: Modifier = Modifier,
    dotSize: Dp = 6.dp,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
) {
    // One infinite transition drives all three dots, so their animations share a clock and stay in
    // step.
    val transition = rememberInfiniteTransition(label = "typing")
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(dotSize / 2), verticalAlignment = Alignment.CenterVertically) {
        // Each dot fades from 0.3 to 1 over 600 ms and back again. Its start is offset by index ×
        // 200 ms (0, 200 and 400 ms), which makes the fade travel along the row.
        repeat(3) { index ->
            val alpha by transition.animateFloat(
                initialValue = 0.3f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(600, delayMillis = index * 200, easing = LinearEasing), RepeatMode.Reverse),
                label = "dot$index",
            )
            // The row spaces the dots at half their size, so the default 6.dp dots have 3.dp gaps.
            Box(Modifier.size(dotSize).alpha(alpha).background(color, CircleShape))
        }
    }
}

/** "Thinking" with the seconds since [startedAtMs] while [isActive]. */
@Composable
internal fun ReasoningContent(startedAtMs: Long, isActive: Boolean) {
    // The time is read once on first composition, and afterwards it advances only through the
    // ticking loop below.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on isActive: when it turns false the effect restarts and its loop exits at once. `now`
    // keeps its last tick, so the label freezes at the elapsed time instead of resetting.
    LaunchedEffect(isActive) {
        while (isActive) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }
    // The division rounds down to whole seconds, for example 2_750 ms gives 2s. The coercion keeps
    // a startedAtMs later than the clock from showing a negative count.
    val seconds = ((now - startedAtMs) / 1000).coerceAtLeast(0)
    Text(
        text = stringResource(R.string.chat_activity_thinking) + " ${seconds}s",
        modifier = Modifier.shimmer(isActive),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** The tool being run, by its provider's [displayName] (its [toolName] when that is blank). */
@Composable
internal fun ToolUseContent(toolName: String, displayName: String, isActive: Boolean) {
    // The label uses the tool's raw name only when displayName is blank.
    Text(
        text = stringResource(R.string.chat_activity_used_tool, displayName.ifBlank { toolName }),
        modifier = Modifier.shimmer(isActive),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** One finished activity, with its duration or its count when it ran more than once. */
@Composable
internal fun ExpandedActivityContent(item: ActivityItem) {
    // The label depends on the activity type: reasoning shows a duration, search, Python and other
    // tools show a count once they ran more than once, and MCP always shows its count.
    val text = when (item.type) {
        // The duration becomes whole seconds with a floor of 1, so 400 ms reads as 1s and 4_900 ms
        // as 4s. A null duration uses the plain "reasoned" label.
        ActivityType.REASONING -> item.durationMs?.let {
            stringResource(R.string.chat_activity_reasoned_duration, (it / 1000).coerceAtLeast(1))
        } ?: stringResource(R.string.chat_activity_reasoned)
        ActivityType.SEARCH -> if (item.count > 1) stringResource(R.string.chat_activity_searched_count, item.count)
        else stringResource(R.string.chat_activity_searched_web)
        ActivityType.PYTHON -> if (item.count > 1) stringResource(R.string.chat_activity_ran_python_count, item.count)
        else stringResource(R.string.chat_activity_ran_python)
        // Unlike the other types, MCP shows the count even when it is 1, next to the display name
        // (or an empty name when there is none).
        ActivityType.MCP -> stringResource(R.string.chat_activity_mcp_count, item.displayName.orEmpty(), item.count)
        // With more than one use only the count is shown. With a single use the tool's display
        // name is shown instead.
        ActivityType.TOOL_OTHER -> if (item.count > 1) stringResource(R.string.chat_activity_used_tools_count, item.count)
        else stringResource(R.string.chat_activity_used_tool, item.displayName.orEmpty())
    }
    Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
}
