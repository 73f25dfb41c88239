package me.quanebex.rikkahub.data.print

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import java.io.FileOutputStream
import me.quanebex.rikkahub.data.planner.PlannerMarkdownPdfRenderer
import me.quanebex.rikkahub.data.planner.PlannerPaper

/**
 * 把 Markdown 文本渲染到 384 像素宽的 58mm 热敏纸上, 输出可转成
 * 打印行的 Bitmap 条带.
 */
object PrintContentRenderer {

    // 58mm 打印机横向像素数.
    const val PRINT_WIDTH_PX = 384

    // 条带高度上限 (像素). 384px 宽 * 1024 高 * 4 字节 ≈ 1.5MB 内存占用.
    private const val MAX_STRIP_HEIGHT_PX = 1024

    // 预览 PNG 高度上限 (像素).
    private const val MAX_PREVIEW_HEIGHT_PX = 4200

    // 预览 PNG 目标宽度 (px).
    private const val PREVIEW_TARGET_WIDTH_PX = 720f

    private val renderer = PlannerMarkdownPdfRenderer()
    val printPaper = PlannerPaper.PAPER_58MM

    // 每 pt 对应的打印像素数.
    val printScale: Float = PRINT_WIDTH_PX / printPaper.widthPt

    // 渲染结果描述: 整页像素宽高, 用于判断长度与按行发送.
    data class PrintLayout(val widthPx: Int, val heightPx: Int) {
        val rowCount: Int get() = heightPx
        val estimatedLengthMm: Float get() = heightPx / 8f // 约 8 像素/mm
    }

    /**
     * 不分配位图, 只返回布局尺寸.
     * 宽度取最后一个条带的宽度 (无条带时为 384). 高度是所有条带的总像素.
     */
    fun measure(markdown: String): PrintLayout {
        if (markdown.isBlank()) return PrintLayout(PRINT_WIDTH_PX, 0)
        var width = PRINT_WIDTH_PX
        var totalHeight = 0
        renderer.renderPrintStrips(markdown, printPaper, printScale, MAX_STRIP_HEIGHT_PX) { _, stripWidth, height, _ ->
            width = stripWidth
            totalHeight += height
            true
        }
        return PrintLayout(width, totalHeight)
    }

    /**
     * 流式渲染: 逐条生成 Bitmap 并交给 ``onStrip`` 消费.
     * ``onStrip`` 返回 true 继续, false 提前终止.
     * Bitmap 在 onStrip 返回后立即 recycle, 不要在回调内保持引用.
     */
    fun renderStrips(
        markdown: String,
        onStrip: (Bitmap, Int) -> Boolean,
    ): PrintLayout {
        val layout = measure(markdown)
        if (layout.rowCount <= 0) return layout
        renderer.renderPrintStrips(markdown, printPaper, printScale, MAX_STRIP_HEIGHT_PX) { index, width, height, draw ->
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            val continueRendering = onStrip(bitmap, index)
            bitmap.recycle()
            continueRendering
        }
        return layout
    }

    /**
     * 渲染预览 PNG: 缩放比例按 PREVIEW_TARGET_WIDTH_PX 与 MAX_PREVIEW_HEIGHT_PX 计算并限制在 [1.5, 6] 内.
     * 只写入第一个条带 (高度不超过 MAX_PREVIEW_HEIGHT_PX).
     * 返回预览文件, 或 null (内容为空或没有条带).
     */
    fun renderPreviewPng(markdown: String, outFile: File): File? {
        if (markdown.isBlank()) return null
        val widthPt = printPaper.widthPt
        // 先测量整页高度用于决定 previewScale, 再按 scale 写入图像.
        var totalHeightPt = 0f
        renderer.renderPrintStrips(markdown, printPaper, 1f, MAX_PREVIEW_HEIGHT_PX) { _, _, height, _ ->
            totalHeightPt += height.toFloat()
            true
        }
        val previewScale = minOf(
            PREVIEW_TARGET_WIDTH_PX / widthPt,
            MAX_PREVIEW_HEIGHT_PX / totalHeightPt.coerceAtLeast(1f),
        ).coerceIn(1.5f, 6f)

        var written = false
        renderer.renderPrintStrips(markdown, printPaper, previewScale, MAX_PREVIEW_HEIGHT_PX) { _, width, height, draw ->
            if (written) return@renderPrintStrips false // 预览只取首个条带
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            outFile.parentFile?.mkdirs()
            FileOutputStream(outFile).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            }
            bitmap.recycle()
            written = true
            false // 只写一个条带
        }
        return if (written) outFile else null
    }
}
