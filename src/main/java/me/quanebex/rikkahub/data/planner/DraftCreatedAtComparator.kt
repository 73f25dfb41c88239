/*
 * Sorts map entries in ascending order of their draft's createdAt value and ignores the keys.
 */
package me.quanebex.rikkahub.data.planner

import kotlin.comparisons.compareValues

private class DraftCreatedAtComparator : Comparator<Map.Entry<*, PlannerDraft>> {
    override fun compare(o1: Map.Entry<*, PlannerDraft>, o2: Map.Entry<*, PlannerDraft>): Int {
        return compareValues(o1.value.createdAt, o2.value.createdAt)
    }
}
