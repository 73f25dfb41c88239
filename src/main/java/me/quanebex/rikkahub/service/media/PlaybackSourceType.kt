/*
 * Tags each playback item as a radio episode or a call recording.
 */
package me.quanebex.rikkahub.service.media

enum class PlaybackSourceType {
    RADIO_EPISODE,
    CALL_RECORDING
}
