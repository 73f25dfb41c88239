/*
 * Callback that removes the core memory at a fixed index through the view model.
 */
package me.quanebex.rikkahub.ui.pages.assistant

private class RemoveCoreMemory(
    private val vm: AssistantImportMemoryVM,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        vm.removeCoreMemory(index)
    }
}
