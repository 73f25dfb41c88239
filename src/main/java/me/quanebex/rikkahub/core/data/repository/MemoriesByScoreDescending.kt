/*
 * Orders memory triples by their Float score, highest first; the entity and the Boolean play no
 * part in the comparison.
 */
package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.entity.MemoryEntity

class MemoriesByScoreDescending<T> : Comparator<Triple<MemoryEntity, Float, Boolean>> {
    override fun compare(
        a: Triple<MemoryEntity, Float, Boolean>,
        b: Triple<MemoryEntity, Float, Boolean>,
    ): Int = compareValues(b.second, a.second)
}
