/*
 * Reduces each emitted list of token usage rows to today's row and forwards it downstream, or
 * forwards null when there is none.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.db.entity.TokenUsageEntity

/**
 * 从 Token 用量列表中找出日期为今天的记录并向下游发射，没有则发射 null。
 */
internal class TokenUsageTodayCollector(
    private val collector: FlowCollector<TokenUsageEntity?>,
) : FlowCollector<List<TokenUsageEntity>> {
    override suspend fun emit(value: List<TokenUsageEntity>) {
        // Today is recomputed on every emission in the system default zone as an ISO yyyy-MM-dd
        // string, which must equal the stored date exactly. With duplicate rows, the first match
        // wins.
        val todayIso = LocalDate.now().toString()
        val todayStats = value
            .find { it.date == todayIso }
        collector.emit(todayStats)
    }
}
