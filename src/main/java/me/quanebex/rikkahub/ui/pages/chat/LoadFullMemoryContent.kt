/*
 * Passes both integers unchanged to getFullMemoryContent and returns its string.
 */
package me.quanebex.rikkahub.ui.pages.chat

private suspend fun TemporaryChatVM.loadFullMemoryContent(first: Int, second: Int): String {
    return this.getFullMemoryContent(first, second)
}
