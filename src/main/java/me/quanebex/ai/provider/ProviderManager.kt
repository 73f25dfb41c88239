package me.quanebex.ai.provider

import me.quanebex.ai.provider.providers.OpenAIProvider
import okhttp3.OkHttpClient

/**
 * Hands out the provider that serves each kind of setting.
 */
class ProviderManager(client: OkHttpClient) {
    private val openAIProvider = OpenAIProvider(client)

    @Suppress("UNCHECKED_CAST")
    fun <T : ProviderSetting> getProviderByType(setting: T): Provider<T> = when (setting) {
        is ProviderSetting.OpenAI -> openAIProvider
    } as Provider<T>
}
