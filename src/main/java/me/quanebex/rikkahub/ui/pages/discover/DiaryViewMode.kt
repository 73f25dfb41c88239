/*
 * Names three diary view modes; ordinals follow declaration order, with calendar first.
 */
package me.quanebex.rikkahub.ui.pages.discover

enum class DiaryViewMode { CALENDAR, LIST, FAVORITES }
