package me.quanebex.rikkahub.discover.ui

import androidx.compose.ui.unit.Dp
import me.quanebex.rikkahub.discover.repo.ScheduleEventWithTask

/** 时间轴上的一个事件块：item 在内容区的 top + 高度。 */
internal class PositionedEvent(val item: ScheduleEventWithTask, val top: Dp, val height: Dp)
