/*
 * Callback that writes each new string into the item's content.
 */
package me.quanebex.rikkahub.ui.pages.assistant

private class SetCoreMemoryContent(
    private val item: CoreMemoryItem,
) : (String) -> Unit {
    override fun invoke(it: String) {
        item.content = it
    }
}
