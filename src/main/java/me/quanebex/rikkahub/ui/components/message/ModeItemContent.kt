/*
 * Draws one mode row in a lazy list: it takes the mode at index from items and passes it to
 * ModeItem with a grouped shape and position flags.
 */
package me.quanebex.rikkahub.ui.components.message

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.quanebex.ai.ui.UsedMode

@Composable
private fun LazyItemScope.ModeItemContent(
    index: Int,
    items: List<UsedMode>,
    sortedModes: List<UsedMode>,
    onModeClick: ((UsedMode) -> Unit)?
) {
    val mode = items[index]
    // Shape and the last flag use sortedModes' size: with four modes, index 3 is last and index 0
    // is first. A null onModeClick makes clicks do nothing.
    ModeItem(
        mode = mode,
        shape = getGroupedShape(index, sortedModes.size),
        isFirst = index == 0,
        isLast = index == sortedModes.lastIndex,
        onClick = { onModeClick?.invoke(mode) }
    )
}
