/*
 * Lists radio audio asset states; a new RadioAudioAssetEntity gets CURRENT by default.
 */
package me.quanebex.rikkahub.core.data.db.entity

object RadioAudioStatus {
    const val CURRENT = "CURRENT"
    const val BACKUP = "BACKUP"
}
