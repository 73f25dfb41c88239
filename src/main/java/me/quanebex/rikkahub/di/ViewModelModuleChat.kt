/*
 * The view models of the chat pages.
 */
package me.quanebex.rikkahub.di

import me.quanebex.rikkahub.ui.pages.chat.ChatListVM
import me.quanebex.rikkahub.ui.pages.chat.ChatVM
import me.quanebex.rikkahub.ui.pages.chat.TemporaryChatVM
import org.koin.core.module.dsl.viewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val viewModelModuleChat = module {
    viewModelOf(::ChatListVM)
    // Parameters: the conversation id, then the message to open at (null for the newest page).
    viewModel { params -> ChatVM(params[0], params.values.getOrNull(1) as String?, get(), get(), get(), get(), get(), get(), get(), get()) }
    // Parameter: the assistant id.
    viewModel { params -> TemporaryChatVM(params.get(), get(), get(), get(), get(), get(), get(), get()) }
}
