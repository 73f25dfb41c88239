/*
 * Sorts call records oldest first by createTime. Equal times compare as 0, so a stable sort keeps
 * their input order.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.comparisons.compareValues
import me.quanebex.rikkahub.core.data.db.entity.CallRecordEntity

/**
 * 按创建时间升序排列通话记录。
 */
private class CallRecordCreateTimeComparator : Comparator<CallRecordEntity> {
    override fun compare(a: CallRecordEntity, b: CallRecordEntity): Int =
        compareValues(a.createTime, b.createTime)
}
