/*
 * Adapts a CoreMemoryItem into a String callback that overwrites its content.
 */
package me.quanebex.rikkahub.ui.pages.assistant

internal class CoreMemoryContentSetter(private val item: CoreMemoryItem) : (String) -> Unit {
    override fun invoke(newValue: String) {
        item.content = newValue
    }
}
