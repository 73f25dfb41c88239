/*
 * Lists the four playback orders: sequential, list loop, single-item repeat and shuffle.
 */
package me.quanebex.rikkahub.service.media

enum class PlaybackMode {
    SEQUENTIAL, LIST_LOOP, REPEAT_ONE, SHUFFLE
}
