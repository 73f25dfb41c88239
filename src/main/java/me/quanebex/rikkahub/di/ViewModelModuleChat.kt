/*
 * The view models of the chat pages.
 */
package me.quanebex.rikkahub.di

import me.quanebex.rikkahub.ui.pages.chat.ChatListVM
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val viewModelModuleChat = module {
    viewModelOf(::ChatListVM)
}
