/*
 * Provides a reusable comparator for task entities and any subtype of them.
 */
package me.quanebex.rikkahub.data.backgroundtask

import me.quanebex.rikkahub.core.data.db.entity.BackgroundTaskEntity

// Orders tasks newest first by creation time.
class CreatedAtDescendingComparator<T : BackgroundTaskEntity> : Comparator<T> {
    /**
     * Passing right before left reverses natural order, so createdAt 200 sorts ahead of 100.
     */
    override fun compare(left: T, right: T): Int =
        compareValues(right.createdAt, left.createdAt)
}
