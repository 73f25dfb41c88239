/*
 * Writes non-blank Markdown to a timestamped PDF in app storage, renders a PNG preview of the same
 * content, and then copies the PDF to public downloads. The three steps run one after another on
 * the IO dispatcher.
 */
package me.quanebex.rikkahub.data.planner

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PlannerFacade.exportMarkdownPdf(
    markdown: String,
    paper: PlannerPaper,
    landscape: Boolean,
): PlannerExportResult {
    if (markdown.isBlank()) {
        return PlannerExportResult(
            success = false,
            pages = 0,
            pdfFile = null,
            previewFile = null,
            publicUri = null,
            publicDisplayName = null,
            error = "Markdown 内容为空",
        )
    }
    // The PDF name and the downloads copy both use this timestamp, which only goes down to the
    // second, so two exports in the same second get the same file name.
    val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
    val pdf = File(File(context.filesDir, "planner_exports"), "Evolia日计划_${timestamp}.pdf")
    val pages = withContext(Dispatchers.IO) {
        PlannerDocumentExporter.exportPdf(renderer, markdown, paper, landscape, pdf)
    }
    val preview = withContext(Dispatchers.IO) {
        PlannerDocumentExporter.renderPreviewPng(renderer, markdown, paper, landscape, File(context.filesDir, "planner_previews"))
    }
    // If the copy returns null, mediaUri and mediaDisplayName are null, but success is still true.
    val exported = withContext(Dispatchers.IO) { exportToPublicDownloads(pdf, timestamp) }
    return PlannerExportResult(
        success = true,
        pages = pages,
        pdfFile = pdf,
        previewFile = preview,
        publicUri = exported?.second,
        publicDisplayName = exported?.first,
        error = null,
    )
}
