/*
 * Reduces each emitted list of memory rows to a single mean content length in characters.
 */
package me.quanebex.rikkahub.core.data.repository

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.core.data.db.entity.MemoryEntity

class AverageMemoryLengthCollector<T>(
    private val collector: FlowCollector<Int>,
) : FlowCollector<List<MemoryEntity>> {
    override suspend fun emit(value: List<MemoryEntity>) {
        val result = if (value.isEmpty()) {
            // An empty list yields this fixed value, so there is no division by zero.
            150
        } else {
            // Summing as Long keeps large totals from overflowing Int, and division truncates, so
            // lengths 10 and 15 give 25 / 2 = 12.
            value
                .sumOf { it.content.length.toLong() }
                .div(value.size.toLong()) // Calculate average in characters
                .toInt()
        }
        collector.emit(result)
    }
}
