/*
 * Three filter states for the schedule list: unscheduled, scheduled, or all.
 */
package me.quanebex.rikkahub.discover.ui

enum class ScheduleStatusFilter { UNSCHEDULED, SCHEDULED, ALL }
