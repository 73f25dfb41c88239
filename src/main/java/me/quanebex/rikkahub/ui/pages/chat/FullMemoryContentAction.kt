package me.quanebex.rikkahub.ui.pages.chat

// Adapter: suspend lambda wrapping vm::getFullMemoryContent
class FullMemoryContentAction(private val vm: ChatVM) :
    suspend (Int, Int) -> String {
    /**
     * Both arguments are passed through in order, with no checks here.
     */
    override suspend fun invoke(p1: Int, p2: Int): String {
        return vm.getFullMemoryContent(p1, p2)
    }
}
