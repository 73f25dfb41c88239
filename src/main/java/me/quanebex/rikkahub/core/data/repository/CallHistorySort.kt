/*
 * Orders call history by recency or duration, in either direction.
 */
package me.quanebex.rikkahub.core.data.repository

enum class CallHistorySort {
    LATEST, OLDEST, LONGEST, SHORTEST
}
