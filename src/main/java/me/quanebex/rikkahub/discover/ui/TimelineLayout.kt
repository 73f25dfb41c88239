/*
 * Holds a computed timeline: the positioned events, the knots that map minutes to heights, and the
 * total height. knots must be non-empty and ascending in y.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class TimelineLayout(
    val positioned: List<PositionedEvent>,
    val knots: List<TimelineKnot>,
    val totalHeight: Dp,
) {
    fun minuteToY(minute: Int): Dp = minuteToYOf(knots, minute)

    fun yToMinute(y: Dp): Int {
        if (y <= knots.first().y) {
            // Above the first knot, it counts back at the base rate and never returns below minute
            // 0.
            return (knots.first().minute + ((y - knots.first().y).value / TimelineBasePerMinute).toInt())
                .coerceAtLeast(0)
        }
        val lastIndex = knots.size - 1
        var i = 0
        while (i < lastIndex) {
            val low = knots[i]
            val high = knots[i + 1]
            if (y >= low.y && y <= high.y) {
                val span = high.y - low.y
                // A zero-height span returns the later minute rather than dividing by zero.
                if (span <= 0.dp) return high.minute
                val frac = ((y - low.y).value / span.value)
                // With knots (60, 100dp) and (120, 200dp), y = 150dp gives frac 0.5, so 60 + 60 ×
                // 0.5 = 90.
                return (low.minute + (high.minute - low.minute) * frac).toInt()
            }
            i++
        }
        val last = knots.last()
        // Past the last knot, it extends at the base rate with no upper limit.
        return last.minute + ((y - last.y).value / TimelineBasePerMinute).toInt()
    }
}
