/*
 * Fetches a provider's model list off the main thread, narrows the IDs with filterAsrModels,
 * publishes the result to asrCandidateModels and reports the outcome through toasts. The caller
 * owns loadingModels and is expected to set it; this function only clears it at the end, and a
 * cancellation is rethrown before that point.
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

// 拉取 Provider 模型并填充给管理页，同时 Toast 反馈
suspend fun fetchAsrModelsAndReport(
    providerManager: ProviderManager,
    provider: ProviderSetting,
    toaster: AppToasterState,
    asrCandidateModels: MutableState<List<String>>,
    loadingModels: MutableState<Boolean>
) {
    // runCatching turns any throw from the IO fetch, except cancellation, into a failure toast
    // instead of propagating.
    val result = runCatching {
        withContext(Dispatchers.IO) {
            fetchProviderModels(providerManager, provider)
        }
    }
    // The filtered IDs replace the whole candidate list rather than being merged with earlier
    // entries.
    result.onSuccess { models ->
        val modelIds = models.map { it.modelId }
        val (asrModels, filteredCount) = filterAsrModels(modelIds, provider)
        asrCandidateModels.value = asrModels
        // The hint appears only when filterAsrModels reports removed models: a count of 2 appends
        // a note naming 2, and 0 leaves the hint empty.
        val filterHint = if (filteredCount > 0) "（已自动过滤 $filteredCount 个不兼容本地文件上传的模型）" else ""
        toaster.show(
            message = "发现 ${asrModels.size} 个可用 ASR 模型，请在下方模型列表中选择 $filterHint",
            type = ToastType.Success
        )
        // These warnings come after the success toast. The first fires when models were fetched
        // but none survived filtering; the second fires when the provider returned no models.
        if (asrModels.isEmpty() && models.isNotEmpty()) {
            toaster.show(
                message = "未找到可本地调用的 ASR 模型（DashScope 仅 qwen3-asr-flash 非realtime 系列支持 OpenAI 兼容接口本地文件上传），请手动输入兼容模型",
                type = ToastType.Warning
            )
        } else if (models.isEmpty()) {
            toaster.show(
                message = "该 Provider 模型列表为空，请在大模型页面点击「获取模型列表」先同步",
                type = ToastType.Warning
            )
        }
    }.onFailure { error ->
        if (error is CancellationException) throw error
        // Any other failure only produces an error toast, and the candidate list keeps its
        // previous value.
        toaster.show(
            message = "获取模型列表失败: ${error.message ?: "未知错误"}",
            type = ToastType.Error
        )
    }
    loadingModels.value = false
}
