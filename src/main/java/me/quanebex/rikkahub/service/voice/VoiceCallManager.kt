package me.quanebex.rikkahub.service.voice

/**
 * Log tag for this file, the same string the warm-up collector logs under.
 */
private const val TAG = "VoiceCallManager"
