/*
 * A no-argument callback that removes the core memory at a fixed index.
 */
package me.quanebex.rikkahub.ui.pages.assistant

internal class CoreMemoryRemover(private val vm: AssistantImportMemoryVM, private val index: Int) :
    () -> Unit {
    override fun invoke() {
        vm.removeCoreMemory(index)
    }
}
