/*
 * The call screen's transcript: one row a line, the speaker's side by its role, and the scroll that
 * keeps the newest line in view.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.ai.core.MessageRole
import me.quanebex.rikkahub.ui.modifier.shimmer

/** A user line sits right, an assistant line left; [isStreaming] marks a line still being spoken. */
@Composable
internal fun TranscriptPanelRow(role: MessageRole, text: String, isStreaming: Boolean) {
    val isUser = role == MessageRole.USER
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
    ) {
        Surface(
            shape = MaterialTheme.shapes.large,
            color = if (isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerHigh,
        ) {
            Text(
                text = text,
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 8.dp)
                    .shimmer(isStreaming),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** Scrolls to the last item, animated when [smooth]. */
internal suspend fun LazyListState.scrollToLatestBottom(smooth: Boolean) {
    val last = layoutInfo.totalItemsCount - 1
    if (last < 0) return
    if (smooth) animateScrollToItem(last) else scrollToItem(last)
}
