/*
 * Lets callers hold a plain suspend function of two Ints instead of the view model.
 */
package me.quanebex.rikkahub.ui.pages.chat

// Adapter: suspend lambda wrapping vm::getFullMemoryContent
class FullMemoryContentAction(private val vm: ChatVM) :
    suspend (Int, Int) -> String {
    /**
     * Each call forwards the id and the type unchanged and in that order.
     */
    override suspend fun invoke(memoryId: Int, memoryType: Int): String {
        return vm.getFullMemoryContent(memoryId, memoryType)
    }
}
