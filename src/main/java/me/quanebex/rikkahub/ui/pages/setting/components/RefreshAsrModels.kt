/*
 * Re-fetches the model list for an already matched provider, filters it down to ASR candidates,
 * replaces asrCandidateModels and reports the result through toasts. It follows the same fetch,
 * filter and reset order as fetchAsrModelsAndReport, but with shorter messages and a single
 * warning case.
 */
package me.quanebex.rikkahub.ui.pages.setting.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastType

// 刷新已保存 Provider 的模型列表（拉取 → 过滤 → 填充管理页）
suspend fun refreshAsrModels(
    providerManager: ProviderManager,
    matchedProvider: ProviderSetting,
    toaster: AppToasterState,
    asrCandidateModels: MutableState<List<String>>,
    loadingModels: MutableState<Boolean>
) {
    val result = runCatching {
        withContext(Dispatchers.IO) {
            fetchProviderModels(providerManager, matchedProvider)
        }
    }
    result.onSuccess { models ->
        val modelIds = models.map { it.modelId }
        val (asrModels, filteredCount) = filterAsrModels(modelIds, matchedProvider)
        asrCandidateModels.value = asrModels
        // With filteredCount 3, the text names 3 removed models; with 0, the suffix is an empty
        // string.
        toaster.show(
            message = "发现 ${asrModels.size} 个可用 ASR 模型 ${if (filteredCount > 0) "（已过滤 $filteredCount 个不兼容模型）" else ""}",
            type = ToastType.Success
        )
        // Warns only when filtering removed models and none remained. An empty fetch with nothing
        // filtered gets just the success toast reporting 0.
        if (asrModels.isEmpty() && filteredCount > 0) {
            toaster.show(
                message = "注意：过滤后无可用模型，DashScope 仅 qwen3-asr-flash 非realtime 系列支持 OpenAI 兼容接口本地文件上传",
                type = ToastType.Warning
            )
        }
    }.onFailure { error ->
        if (error is CancellationException) throw error
        // The error text falls back to a fixed placeholder when the exception has no message; the
        // candidate list is left unchanged.
        toaster.show(
            message = "刷新失败: ${error.message ?: "未知错误"}",
            type = ToastType.Error
        )
    }
    // Reached on both paths, as runCatching rethrows nothing here but cancellation.
    loadingModels.value = false
}
