/*
 * Callback that writes each new string into the item's keywords.
 */
package me.quanebex.rikkahub.ui.pages.assistant

private class CoreMemoryKeywordsSetter(
    private val item: CoreMemoryItem,
) : (String) -> Unit {
    override fun invoke(it: String) {
        item.keywords = it
    }
}
