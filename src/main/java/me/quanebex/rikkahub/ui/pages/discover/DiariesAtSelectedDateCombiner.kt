/*
 * Pairs a selected date with a list of strings, leaving both unchanged.
 */
package me.quanebex.rikkahub.ui.pages.discover

import java.time.LocalDate

/**
 * 将日期与列表组合为 Pair
 */
internal class DiariesAtSelectedDateCombiner {
    suspend operator fun invoke(date: LocalDate, list: List<String>): Pair<LocalDate, List<String>> =
        date to list
}
