/*
 * Callable wrapper that suspends until the view model's context refresh returns.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.service.ChatService

private class ContextRefresh54(private val vm: ChatVM) {
    suspend operator fun invoke(): ChatService.ContextRefreshResult = vm.refreshContext()
}
