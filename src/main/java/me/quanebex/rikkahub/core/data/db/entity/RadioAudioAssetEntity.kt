/*
 * Defines the Room row for radio_audio_assets, keyed by a String id that must be supplied.
 */
package me.quanebex.rikkahub.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A new row defaults to RadioAudioStatus.CURRENT, zero duration and size, an empty contentHash,
 * and no expiry or taskId.
 */
@Entity(tableName = "radio_audio_assets")
data class RadioAudioAssetEntity(
    @PrimaryKey val id: String,
    val episodeId: String,
    val filePath: String,
    val providerId: String,
    val voiceId: String,
    val durationMs: Long = 0,
    val fileSize: Long = 0,
    val status: String = RadioAudioStatus.CURRENT,
    val contentHash: String = "",
    val createdAt: Long,
    val expiresAt: Long? = null,
    val taskId: String? = null,
)
