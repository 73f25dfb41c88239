/*
 * Lets the chat view model's context refresh be called as a function.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.service.ChatService

private class ContextRefresh36(private val vm: ChatVM) {
    suspend operator fun invoke(): ChatService.ContextRefreshResult = vm.refreshContext()
}
