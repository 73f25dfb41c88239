/*
 * Turns rendered planner markdown into either a multi-page PDF or a PNG preview of the first page.
 * Both methods give the same renderer a callback that receives a page index, a page size and a
 * draw function. Each method supplies its own canvas: a PdfDocument page for the PDF, or a scaled
 * bitmap for the preview.
 */
package me.quanebex.rikkahub.data.planner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.File
import java.io.FileOutputStream

object PlannerDocumentExporter {

    /** Target height used when choosing the preview scale. */
    private const val MAX_PREVIEW_HEIGHT_PX = 4200f

    /** Writes every page into one PDF at [outFile]; returns the page count. */
    fun exportPdf(
        renderer: PlannerMarkdownPdfRenderer,
        markdown: String,
        paper: PlannerPaper,
        landscape: Boolean,
        outFile: File
    ): Int {
        val document = PdfDocument()
        try {
            var pageCount = 0
            // Each callback opens a page of the size the renderer asks for, draws it and finishes
            // it before the next page is started.
            renderer.render(markdown, paper, landscape) { index, pageWidth, pageHeight, drawPage ->
                val info = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, index + 1).create()
                val page = document.startPage(info)
                drawPage(page.canvas)
                document.finishPage(page)
                pageCount++
            }
            // Creates missing parent folders so the stream can open; the PDF is written only after
            // all pages are finished.
            outFile.parentFile?.mkdirs()
            FileOutputStream(outFile).use { document.writeTo(it) }
            return pageCount
        } finally {
            document.close()
        }
    }

    /** Renders the first page as a PNG preview. Returns the file, or null if there was nothing to render. */
    fun renderPreviewPng(
        renderer: PlannerMarkdownPdfRenderer,
        markdown: String,
        paper: PlannerPaper,
        landscape: Boolean,
        outDir: File
    ): File? {
        outDir.mkdirs()
        var result: File? = null
        val stamp = System.currentTimeMillis()
        renderer.render(markdown, paper, landscape) { index, pageWidth, pageHeight, drawPage ->
            if (result != null) return@render
            val pageWidthF = pageWidth.toFloat()
            val pageHeightF = pageHeight.toFloat()
            // The scale fits the page to 720 px wide or to the height cap, whichever is smaller,
            // then keeps it within 1.5 to 6. For example, a 600×800 page gives min(1.2, 5.25) =
            // 1.2, which is raised to 1.5, so the bitmap is 900×1200.
            val scale = minOf(720f / pageWidthF, MAX_PREVIEW_HEIGHT_PX / pageHeightF)
                .coerceIn(1.5f, 6f)
            val bitmap = Bitmap.createBitmap(
                (pageWidthF * scale).toInt(),
                (pageHeightF * scale).toInt(),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.scale(scale, scale)
            drawPage(canvas)
            val file = File(outDir, "plan_${stamp}_p${index + 1}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            bitmap.recycle()
            result = file
        }
        return result
    }
}
