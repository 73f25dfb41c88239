/*
 * Lists call record states as String constants, and each value equals its own name.
 */
package me.quanebex.rikkahub.core.data.db.entity

object CallRecordStatus {
    const val RINGING = "RINGING"
    const val CONNECTED = "CONNECTED"
    const val ENDED = "ENDED"
    const val REJECTED = "REJECTED"
    const val MISSED = "MISSED"
    const val CANCELLED = "CANCELLED"
    const val FAILED = "FAILED"
}
