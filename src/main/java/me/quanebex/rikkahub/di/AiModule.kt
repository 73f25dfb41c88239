package me.quanebex.rikkahub.di

import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.ai.GenerationHandler
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import org.koin.dsl.module

/**
 * The providers, the generation handler and the MCP connections. McpManager connects to the servers in the
 * settings as soon as it is created.
 */
val aiModule = module {
    single { ProviderManager(get()) }
    single { McpManager(get(), get(), get<AppScope>()) }
    single { GenerationHandler(get(), get(), get(), get()) }
}
