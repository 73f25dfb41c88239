/*
 * Sorts AgentDiaryEntity values newest date first by passing b before a to compareValues.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.core.data.db.entity.AgentDiaryEntity

private class DateDescendingComparator : Comparator<AgentDiaryEntity> {
    override fun compare(a: AgentDiaryEntity, b: AgentDiaryEntity) =
        compareValues(b.date, a.date)
}
