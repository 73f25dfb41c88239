/*
 * Holds one app's lock settings and decides whether the lock applies right now. isLockedNow checks
 * the pause timestamp first. It then turns validTime into JSON period objects with
 * parseValidTimePeriods and hands the current minute of the day to isInTimeWindow, which converts
 * each bound with parseTimeToMinutes. None of the helpers throw on malformed input; bad JSON or
 * times fall back to an empty list or zero.
 */
package me.quanebex.rikkahub.core.data.db.entity

import me.quanebex.rikkahub.common.jsonInstant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * 应用锁实体。
 *
 * 代表一个受管控应用的锁定配置，包括解锁条件、覆盖图片、
 * 锁定消息、关联的助手 ID 以及可选的锁定时间段。
 *
 * @property packageName 被锁定应用的包名。
 * @property appName 被锁定应用的显示名称。
 * @property pauseUntil 锁定暂停截止的时间戳（0 = 未暂停）。
 */
data class AppLockEntity(
    val packageName: String,
    val appName: String? = null,
    val validTime: String? = null,
    val unlockCondition: String? = null,
    val overlayImagePath: String? = null,
    val emoji: String? = null,
    val promptMessage: String,
    val assistantId: String = "",
    val pauseUntil: Long = 0,
    val createdAt: Long = System.currentTimeMillis(),
) {
    companion object {
        /**
         * Determines whether the given lock is currently active based on its validTime window
         * and pause state.
         */
        fun isLockedNow(lock: AppLockEntity, nowMillis: Long = System.currentTimeMillis()): Boolean {
            // Check if locking is paused
            if (lock.pauseUntil > 0L && nowMillis < lock.pauseUntil) {
                // The lock is paused only while now is strictly before pauseUntil, so zero or a
                // negative value never pauses it.
                return false
            }

            // Check if within validTime window
            val periods = parseValidTimePeriods(lock.validTime)
            // A null, blank, unparsable or object-free validTime ends up here, so the lock applies
            // around the clock.
            if (periods.isEmpty()) {
                // No time window configured = always active
                return true
            }

            val calendar = java.util.Calendar.getInstance()
            calendar.timeInMillis = nowMillis
            val hourOfDay = calendar.get(java.util.Calendar.HOUR_OF_DAY)
            val minute = calendar.get(java.util.Calendar.MINUTE)
            // Minutes since midnight from the device's local calendar; 21:15 gives 1275.
            val nowMinutes = hourOfDay * 60 + minute

            return isInTimeWindow(periods, nowMinutes)
        }

        /**
         * Checks whether the current time (in total minutes since midnight) falls within
         * any of the given time periods. Handles cross-day ranges (e.g., 20:00 - 07:00).
         */
        fun isInTimeWindow(periods: List<JsonObject>, nowMinutes: Int): Boolean {
            for (period in periods) {
                val startStr = (period["start"] as? JsonPrimitive)?.contentOrNull ?: ""
                val endStr = (period["end"] as? JsonPrimitive)?.contentOrNull ?: ""
                // A period missing either bound is skipped. If every period is skipped the result
                // is false, so a non-empty list of unusable periods leaves the app unlocked.
                if (startStr.isBlank() || endStr.isBlank()) continue

                val startMinutes = parseTimeToMinutes(startStr)
                val endMinutes = parseTimeToMinutes(endStr)

                // Bounds are inclusive, so 08:00–17:00 still matches at 17:00. Equal bounds fall
                // into this branch and match only that one minute.
                if (startMinutes <= endMinutes) {
                    // Same-day range (e.g., 08:00 - 17:00)
                    if (nowMinutes in startMinutes..endMinutes) {
                        return true
                    }
                } else {
                    // Cross-day range (e.g., 20:00 - 07:00)
                    if (nowMinutes >= startMinutes || nowMinutes <= endMinutes) {
                        // For 20:00–07:00, start is 1200 and end is 420: 21:15 (1275) and 05:00
                        // (300) both match, and 12:00 (720) does not.
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Parses a validTime JSON string into a list of JsonObject time period blocks.
         * Returns empty list if the string is null, blank, or not valid JSON.
         */
        fun parseValidTimePeriods(validTime: String?): List<JsonObject> {
            if (validTime.isNullOrBlank()) return emptyList()
            return runCatching {
                val element = jsonInstant.parseToJsonElement(validTime)
                // An array keeps only its object elements and a lone object is wrapped in a list.
                // Any other JSON value, or an exception caught by runCatching, yields an empty
                // list.
                when (element) {
                    is JsonArray -> element.filterIsInstance<JsonObject>()
                    is JsonObject -> listOf(element)
                    else -> emptyList()
                }
            }.getOrElse { emptyList() }
        }

        /**
         * Converts a time string in "HH:mm" format to total minutes since midnight.
         */
        fun parseTimeToMinutes(time: String): Int {
            val parts = time.split(":")
            // Anything other than exactly one colon, or a non-numeric part, maps to 0, which is
            // midnight. Values are not range-checked, so "25:90" gives 1590.
            if (parts.size != 2) return 0
            val hour = parts[0].toIntOrNull() ?: return 0
            val minute = parts[1].toIntOrNull() ?: return 0
            return hour * 60 + minute
        }
    }
}
