/*
 * Reason code strings for archive results, each value equal to its own name.
 */
package me.quanebex.rikkahub.service

internal object EpisodeArchiveReasons {
    const val TEMPORARY_SESSION = "TEMPORARY_SESSION"
    const val IN_PROGRESS = "IN_PROGRESS"
    const val CONVERSATION_MISSING = "CONVERSATION_MISSING"
    const val INSUFFICIENT_MESSAGES = "INSUFFICIENT_MESSAGES"
    const val NO_NEW_MESSAGES = "NO_NEW_MESSAGES"
}
