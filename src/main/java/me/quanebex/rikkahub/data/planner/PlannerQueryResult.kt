package me.quanebex.rikkahub.data.planner

/**
 * 日程查询结果：起止日期、事件列表及 clamped 标记。
 */
data class PlannerQueryResult(
    val startDate: String,
    val endDate: String,
    val events: List<PlannerEventInfo>,
    val clamped: Boolean,
)
