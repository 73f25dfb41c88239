/*
 * Pairs a minute with its vertical Dp position, one anchor point on a timeline.
 */
package me.quanebex.rikkahub.discover.ui

import androidx.compose.ui.unit.Dp

internal class TimelineKnot(
    val minute: Int,
    val y: Dp,
)
