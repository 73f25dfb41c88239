/*
 * The context a reply used (modes, memories, lorebook entries): ContextStackItem merges the three
 * kinds for the stack indicator, and the three item rows list them in a sheet, each row shaped by
 * its place in the list (getGroupedShape).
 */
package me.quanebex.rikkahub.ui.components.message

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.quanebex.ai.ui.UsedLorebookEntry
import me.quanebex.ai.ui.UsedMemory
import me.quanebex.ai.ui.UsedMode

/** One tile of the context stack; higher [priority] sits in front. */
sealed class ContextStackItem {
    abstract val priority: Int

    data class Mode(val mode: UsedMode) : ContextStackItem() {
        override val priority: Int get() = mode.priority
    }

    data class Memory(val memory: UsedMemory) : ContextStackItem() {
        override val priority: Int get() = memory.priority
    }

    data class Lorebook(val entry: UsedLorebookEntry) : ContextStackItem() {
        override val priority: Int get() = 0
    }
}

/** Large outer corners at the ends of a group of [count] rows, small ones between rows. */
internal fun getGroupedShape(index: Int, count: Int): Shape {
    val large = 16.dp
    val small = 4.dp
    return when {
        count <= 1 -> RoundedCornerShape(large)
        index == 0 -> RoundedCornerShape(topStart = large, topEnd = large, bottomStart = small, bottomEnd = small)
        index == count - 1 -> RoundedCornerShape(topStart = small, topEnd = small, bottomStart = large, bottomEnd = large)
        else -> RoundedCornerShape(small)
    }
}

@Composable
internal fun ModeItem(
    mode: UsedMode,
    shape: Shape,
    isFirst: Boolean,
    isLast: Boolean,
    onClick: () -> Unit,
) {
    ContextRow(shape = shape, isLast = isLast, onClick = onClick, title = mode.modeName, detail = mode.activationReason)
}

@Composable
internal fun MemoryItem(
    memory: UsedMemory,
    shape: Shape,
    isFirst: Boolean,
    isLast: Boolean,
    onClick: () -> Unit,
) {
    ContextRow(shape = shape, isLast = isLast, onClick = onClick, title = memory.memoryContent, detail = memory.activationReason)
}

@Composable
internal fun LorebookEntryItem(
    entry: UsedLorebookEntry,
    shape: Shape,
    isFirst: Boolean,
    isLast: Boolean,
    onClick: () -> Unit,
) {
    ContextRow(shape = shape, isLast = isLast, onClick = onClick, title = "${entry.lorebookName} #${entry.entryIndex + 1}", detail = null)
}

@Composable
private fun ContextRow(shape: Shape, isLast: Boolean, onClick: () -> Unit, title: String, detail: String?) {
    Surface(
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = if (isLast) 0.dp else 2.dp)
            .clickable(onClick = onClick),
    ) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
            Text(title, style = MaterialTheme.typography.bodyMedium, maxLines = 3, overflow = TextOverflow.Ellipsis)
            if (!detail.isNullOrBlank()) {
                Text(detail, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
