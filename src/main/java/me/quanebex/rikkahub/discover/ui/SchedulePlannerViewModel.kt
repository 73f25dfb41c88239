/*
 * Defines the day's last minute, 1439, counted in minutes from midnight.
 */
package me.quanebex.rikkahub.discover.ui

const val DAY_LAST_MINUTE = 23 * 60 + 59
