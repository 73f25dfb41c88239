/*
 * Reverses natural Long order on the pair's key by swapping the arguments. With keys 5 and 9,
 * compareValues(9, 5) is positive, so 9 sorts first.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.Pair
import kotlin.comparisons.compareValues

/**
 * 按 Pair 的第一个值（Long）降序排列。
 */
private class PairKeyDescendingComparator : Comparator<Pair<Long, *>> {
    override fun compare(a: Pair<Long, *>, b: Pair<Long, *>): Int =
        compareValues(b.first, a.first)
}
