/*
 * Presents the view model's context refresh as a suspend function with no arguments that returns
 * the refresh result.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.service.ChatService

// Adapter: suspend lambda wrapping vm::refreshContext
class RefreshContextActionOne(private val vm: ChatVM) :
    suspend () -> ChatService.ContextRefreshResult {
    /**
     * Nothing is cached, so each invocation runs a new refresh.
     */
    override suspend operator fun invoke(): ChatService.ContextRefreshResult {
        return vm.refreshContext()
    }
}
