/*
 * Turns a key built from index and mode into an index-only key function by looking the mode up in
 * items.
 */
package me.quanebex.rikkahub.ui.components.message

import me.quanebex.ai.ui.UsedMode

private class ModeItemKey(
    private val key: (Int, UsedMode) -> Any,
    private val items: List<UsedMode>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
