/*
 * Adapts a key function that takes an index and an assistant into the index-only form lazy lists
 * expect.
 */
package me.quanebex.rikkahub.ui.pages.home

import me.quanebex.rikkahub.core.data.model.Assistant

class AgentListOtherKey(
    private val key: Function2<Int, Assistant, Any>,
    private val items: List<Assistant>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(index, items[index])
}
