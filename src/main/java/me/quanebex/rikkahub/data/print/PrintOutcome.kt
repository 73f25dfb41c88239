/*
 * Summarizes a print session as rows sent versus total rows.
 */
package me.quanebex.rikkahub.data.print

/**
 * 打印会话的总结: 已发送行数与总行数.
 */
data class PrintOutcome(
    val rowsSent: Int,
    val totalRows: Int,
) {
    /**
     * False when zero rows were sent.
     */
    val hasDataSent: Boolean get() = rowsSent > 0
}
