package me.quanebex.rikkahub.di

import me.quanebex.rikkahub.ui.pages.assistant.AssistantImportMemoryVM
import me.quanebex.rikkahub.ui.pages.assistant.AssistantVM
import me.quanebex.rikkahub.ui.pages.assistant.detail.AssistantDetailVM
import me.quanebex.rikkahub.ui.pages.assistant.detail.AssistantVoiceVM
import org.koin.core.module.dsl.viewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/**
 * The view models of the assistant pages; the detail, voice and memory import ones take the
 * assistant id as their parameter.
 */
val viewModelModuleAssistant = module {
    viewModelOf(::AssistantVM)
    viewModel { params -> AssistantDetailVM(params.get(), get(), get(), get(), get(), get(), get()) }
    viewModel { params -> AssistantVoiceVM(params.get(), get()) }
    viewModel { params -> AssistantImportMemoryVM(params.get(), get(), get(), get(), get()) }
}
