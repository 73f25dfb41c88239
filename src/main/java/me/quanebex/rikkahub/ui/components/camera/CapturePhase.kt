/*
 * Lists the four states a capture can be in.
 */
package me.quanebex.rikkahub.ui.components.camera

enum class CapturePhase {
    Countdown, Capturing, Done, Failed
}
