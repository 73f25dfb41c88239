/*
 * Resolves the provider implementation for a setting and asks it for its models. Both ASR
 * functions in this package call it inside withContext(Dispatchers.IO).
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting

// 从 Provider 获取模型列表（挂起函数，需在协程中调用）
@Suppress("UNCHECKED_CAST")
internal suspend fun fetchProviderModels(
    providerManager: ProviderManager,
    matchedProvider: ProviderSetting
): List<Model> {
    // The cast fixes the generic type so the same setting object can be passed back to listModels.
    val providerInstance = providerManager.getProviderByType(matchedProvider) as Provider<ProviderSetting>
    return providerInstance.listModels(matchedProvider)
}
