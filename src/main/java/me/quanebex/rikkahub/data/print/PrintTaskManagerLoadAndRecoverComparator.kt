/*
 * Sorts print tasks by their record's createdAt value.
 */
package me.quanebex.rikkahub.data.print

// Orders tasks by creation time, newest first.
private class PrintTaskManagerLoadAndRecoverComparator : Comparator<PrintTask> {
    override fun compare(left: PrintTask, right: PrintTask): Int {
        // The arguments are swapped, so createdAt 200 sorts before 100.
        return compareValues(right.record.createdAt, left.record.createdAt)
    }
}
