/*
 * Represents the outcomes an export can report: success with two paths, an error, or legacy
 * fallback.
 */
package me.quanebex.rikkahub.ui.pages.call

sealed interface ExportResult {
    data class Success(val newPath: String, val displayPath: String) : ExportResult
    data class Error(val reason: String) : ExportResult
    data object LegacyFallback : ExportResult
}
