/*
 * Gives each mode row a content type by index, returning null for every index, so all rows share
 * one type.
 */
package me.quanebex.rikkahub.ui.components.message

import me.quanebex.ai.ui.UsedMode

private class ModeItemContentType(
    private val items: List<UsedMode>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        @Suppress("UNUSED_VARIABLE")
        val item = items[index]
        return null
    }
}
