/*
 * Behaves like RefreshContextActionOne: a suspend function with no arguments whose every call runs
 * the view model's context refresh and returns its result.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.service.ChatService

// Adapter: suspend lambda wrapping vm::refreshContext (second site)
class RefreshContextActionTwo(private val vm: ChatVM) :
    suspend () -> ChatService.ContextRefreshResult {
    override suspend operator fun invoke(): ChatService.ContextRefreshResult {
        return vm.refreshContext()
    }
}
