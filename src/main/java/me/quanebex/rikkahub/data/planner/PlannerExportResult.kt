/*
 * The outcome of exporting planner Markdown: on success the PDF with its page count, a PNG preview
 * of the first page and, where the system allows, the copy in public downloads; on failure an
 * error message.
 */
package me.quanebex.rikkahub.data.planner

import android.net.Uri
import java.io.File

data class PlannerExportResult(
    val success: Boolean,
    val pages: Int,
    val pdfFile: File?,
    val previewFile: File?,
    val publicUri: Uri?,
    val publicDisplayName: String?,
    val error: String?,
)
