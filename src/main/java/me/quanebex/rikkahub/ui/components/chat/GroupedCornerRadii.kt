/*
 * Holds one radius per corner and offers presets for shapes stacked in a group. Items pick a
 * preset by position: first shrinks only its bottom start corner, middle its top and bottom start,
 * last its top start, while single and Default round all four corners at 20 dp.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Stable
data class GroupedCornerRadii(
    val topStart: Dp,
    val topEnd: Dp,
    val bottomStart: Dp,
    val bottomEnd: Dp,
) {
    companion object {
        val Default = GroupedCornerRadii(
            topStart = 20.dp,
            topEnd = 20.dp,
            bottomStart = 20.dp,
            bottomEnd = 20.dp
        )

        /**
         * With the defaults, bottomStart becomes 6 dp and the other three corners stay at 20 dp.
         */
        fun first(largeRadius: Dp = 20.dp, smallRadius: Dp = 6.dp): GroupedCornerRadii =
            GroupedCornerRadii(
                topStart = largeRadius,
                topEnd = largeRadius,
                bottomStart = smallRadius,
                bottomEnd = largeRadius
            )

        fun middle(largeRadius: Dp = 20.dp, smallRadius: Dp = 6.dp): GroupedCornerRadii =
            GroupedCornerRadii(
                topStart = smallRadius,
                topEnd = largeRadius,
                bottomStart = smallRadius,
                bottomEnd = largeRadius
            )

        fun last(largeRadius: Dp = 20.dp, smallRadius: Dp = 6.dp): GroupedCornerRadii =
            GroupedCornerRadii(
                topStart = smallRadius,
                topEnd = largeRadius,
                bottomStart = largeRadius,
                bottomEnd = largeRadius
            )

        /**
         * Called with no argument, this equals Default.
         */
        fun single(radius: Dp = 20.dp): GroupedCornerRadii =
            GroupedCornerRadii(
                topStart = radius,
                topEnd = radius,
                bottomStart = radius,
                bottomEnd = radius
            )
    }
}
