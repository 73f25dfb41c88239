/*
 * Ringtone import outcome: a relative path on success, else one error reason.
 */
package me.quanebex.rikkahub.ui.pages.setting

internal sealed interface RingtoneImportResult {
    data class Success(val relativePath: String) : RingtoneImportResult

    data class Failure(val error: RingtoneImportError) : RingtoneImportResult
}
