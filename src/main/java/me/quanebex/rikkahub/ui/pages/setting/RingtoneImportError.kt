/*
 * Reasons a ringtone import can fail: size, length, invalid content, I/O.
 */
package me.quanebex.rikkahub.ui.pages.setting

internal enum class RingtoneImportError {
    TOO_LARGE,
    TOO_LONG,
    INVALID,
    IO,
}
