/*
 * Names which end of a time range is meant: start or end.
 */
package me.quanebex.rikkahub.discover.ui

internal enum class TimeField { START, END }
