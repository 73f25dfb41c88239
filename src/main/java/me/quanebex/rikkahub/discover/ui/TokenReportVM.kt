/*
 * The token report: the tokens used per day over all assistants, and per assistant (most first)
 * over all days, from the token_usage table. Assistant names come from the settings.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.NumberFormat
import java.time.LocalDate
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import me.quanebex.rikkahub.core.data.db.dao.TokenUsageDAO
import me.quanebex.rikkahub.core.data.db.entity.DailyUsageSummary
import me.quanebex.rikkahub.data.datastore.SettingsStore

class TokenReportVM(
    private val tokenUsageDAO: TokenUsageDAO,
    private val settingsStore: SettingsStore,
) : ViewModel() {
    val dailySummaries: StateFlow<List<DailyUsageSummary>> = tokenUsageDAO.getDailySummaries()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Today's row of [dailySummaries], or null before anything was used today. */
    val today: StateFlow<DailyUsageSummary?> = dailySummaries
        .map { list -> list.find { it.date == LocalDate.now().toString() } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Assistants that used any tokens, the most first. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val rankings: StateFlow<List<AgentTokenRanking>> = settingsStore.settingsFlow
        .map { it.assistants }
        .flatMapLatest { assistants ->
            if (assistants.isEmpty()) return@flatMapLatest flowOf(emptyList())
            combine(assistants.map { assistant ->
                tokenUsageDAO.getUsageOfAssistant(assistant.id.toString()).map { rows ->
                    val prompt = rows.sumOf { it.promptTokens }.toInt()
                    val completion = rows.sumOf { it.completionTokens }.toInt()
                    AgentTokenRanking(
                        assistantId = assistant.id.toString(),
                        assistantName = assistant.name,
                        prompt = prompt,
                        completion = completion,
                        cached = rows.sumOf { it.cachedTokens }.toInt(),
                        total = prompt + completion,
                    )
                }
            }) { all -> all.filter { it.total > 0 }.sortedByDescending { it.total } }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** A count with the locale's grouping, e.g. 12,345. */
    fun formatTokens(count: Long): String = NumberFormat.getIntegerInstance().format(count)
}
