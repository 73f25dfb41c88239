/*
 * Integer codes stored in the type column of MemoryEntity and its projection.
 */
package me.quanebex.rikkahub.core.data.db.entity

object MemoryType {
    const val CORE = 0
    const val EPISODIC = 1
    const val SEGMENT = 3
}
