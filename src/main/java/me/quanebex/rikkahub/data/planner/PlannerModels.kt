package me.quanebex.rikkahub.data.planner

/**
 * 白板日程：把"分钟"（限制在 0..1439）格式化为 HH:mm。
 */
fun formatMinute(minute: Int): String {
    // Clamps first, so 1500 prints as 23:59.
    val safe = minute.coerceIn(0, 1439)
    return "%02d:%02d".format(safe / 60, safe % 60)
}
