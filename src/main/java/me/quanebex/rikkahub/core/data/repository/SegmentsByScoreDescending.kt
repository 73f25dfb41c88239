/*
 * Orders segment-score pairs by score, highest first; pairs with equal scores compare as equal.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.entity.ChatSegmentEntity

class SegmentsByScoreDescending<T> : Comparator<Pair<ChatSegmentEntity, Float>> {
        override fun compare(a: Pair<ChatSegmentEntity, Float>, b: Pair<ChatSegmentEntity, Float>): Int =
            compareValues(b.second, a.second)
}
