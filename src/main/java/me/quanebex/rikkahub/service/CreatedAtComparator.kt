/*
 * Orders UIMessages oldest first by turning each local createdAt into epoch milliseconds in the
 * device's current default time zone.
 */
package me.quanebex.rikkahub.service

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

import me.quanebex.ai.ui.UIMessage

private class CreatedAtComparator : Comparator<UIMessage> {
    override fun compare(o1: UIMessage, o2: UIMessage): Int {
        return compareValues(
            o1.createdAt.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds(),
            o2.createdAt.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()
        )
    }
}
