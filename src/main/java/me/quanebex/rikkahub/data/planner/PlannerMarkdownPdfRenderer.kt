/*
 * Lays out Markdown blocks from PlannerMarkdownParser into rows of styled text measured in points,
 * then draws them onto canvases supplied through callbacks. Both public entry points first call
 * layout, which wraps each block with wrapRuns into LayoutLine rows. The three output paths differ
 * only in how they cut that row list: one content-sized page, fixed pages with a footer, or
 * pixel-limited strips. Each path draws every row with drawLine, advancing y by spaceBefore and
 * then height. The renderer keeps no state between calls, and nothing is drawn unless the consumer
 * invokes the draw lambda it receives.
 */
package me.quanebex.rikkahub.data.planner

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import java.io.FileNotFoundException
import kotlin.math.ceil
import kotlin.math.round

/**
 * 把 [PlannerMarkdownParser] 解析出的 Markdown 排版并绘制到画布。
 * 支持固定尺寸分页、连续长页以及按像素切分的打印条带。
 */
class PlannerMarkdownPdfRenderer {

    /**
     * Colours are packed ARGB ints. subtle is used for quote text, list markers and the footer;
     * divider is used for rules and the quote bar.
     */
    private class Palette {
        val text = Color.rgb(0x1A, 0x1A, 0x1A)
        val subtle = Color.rgb(0x75, 0x75, 0x75)
        val divider = Color.rgb(0xD9, 0xD9, 0xD9)
    }

    /**
     * A stretch of text drawn with one paint. wrapRuns merges adjacent characters that share the
     * same paint instance into one Seg.
     */
    private class Seg(val text: String, val paint: TextPaint)

    /**
     * One laid-out row in points, whose vertical advance is spaceBefore + height; every renderer
     * sums exactly these two. checkbox is null for non-task rows, false for an empty box and true
     * for a ticked box. Rows with isRule set ignore their segments.
     */
    private class LayoutLine(
        val segments: List<Seg>,
        val height: Float,
        val spaceBefore: Float = 0f,
        val indent: Float = 0f,
        val checkbox: Boolean? = null,
        val isRule: Boolean = false,
        val quoteBar: Boolean = false,
        /** 分页时该行下方还需预留的点数；放不下则整行换到新页。 */
        val mustFitExtra: Float = 0f,
    )

    /**
     * 将 [markdown] 渲染为页面：
     * - 连续模式：高度随内容，超出上限时按纸张高度拆成多页
     * - 其他形态：固定页面尺寸 + 底部页码页脚
     *
     * [landscape] 仅对 A4 生效，交换页面宽高。
     */
    fun render(markdown: String, paper: PlannerPaper, landscape: Boolean, consumer: PageConsumer) {
        val palette = Palette()
        /**
         * Landscape applies only to A4; for any other paper the flag is ignored.
         */
        val isLandscape = landscape && paper == PlannerPaper.A4
        val pageWidth = if (isLandscape) paper.heightPt else paper.widthPt
        val contentWidth = pageWidth - paper.marginPt * 2
        val pageHeight = if (isLandscape) paper.widthPt else paper.heightPt
        /**
         * Layout depends only on content width, so landscape gives longer rows and fewer of them,
         * while page height only affects how rows are grouped.
         */
        val lines = layout(markdown, paper, contentWidth)

        if (paper.continuous) {
            renderContinuous(lines, paper, pageWidth, contentWidth, consumer)
            return
        }
        renderPaginated(lines, paper, pageWidth, pageHeight, contentWidth, palette, consumer)
    }

    /** 连续模式：页面高度随内容（限制在 [MIN_CONTINUOUS_PAGE_PT]..[MAX_PDF_PAGE_PT]），放不下时拆成多页。 */
    private fun renderContinuous(
        lines: List<LayoutLine>,
        paper: PlannerPaper,
        pageWidth: Float,
        contentWidth: Float,
        consumer: PageConsumer,
    ) {
        val palette = Palette()
        val contentHeight = lines.sumOf { (it.height + it.spaceBefore).toDouble() }.toFloat()
        // Example with a 36pt margin: 50pt of content gives 122, which is raised to 144, leaving a
        // capacity of 72pt.
        val pageHeight = (contentHeight + paper.marginPt * 2)
            .coerceAtLeast(MIN_CONTINUOUS_PAGE_PT)   // 内容为空 / 几乎为空仍保持可见
            .coerceAtMost(MAX_PDF_PAGE_PT)
        val capacity = (if (contentHeight + paper.marginPt * 2 > MAX_PDF_PAGE_PT) paper.heightPt else pageHeight) - paper.marginPt * 2
        // 按容量在行边界切分；单行超过容量时独占一页。
        val pages = ArrayList<MutableList<LayoutLine>>()
        var current = ArrayList<LayoutLine>()
        var used = 0f
        for (line in lines) {
            val advance = line.height + line.spaceBefore
            // The isNotEmpty guard always accepts the first row of a page, so a row taller than
            // capacity sits alone on its own page.
            if (current.isNotEmpty() && used + advance > capacity) {
                pages.add(current)
                current = ArrayList()
                used = 0f
            }
            current.add(line)
            used += advance
        }
        // This is added unconditionally, so empty content still yields one blank page.
        pages.add(current)

        for ((index, pageLines) in pages.withIndex()) {
            // 只有一页时使用内容高度（向上取整），否则使用纸张高度。
            val heightForPage = if (pages.size == 1) {
                // ceil before toInt keeps truncation from cutting off content; for example, 612.4
                // becomes 613.
                ceil(pageHeight)
            } else {
                paper.heightPt
            }
            consumer.onPage(index, pageWidth.toInt(), heightForPage.toInt()) { canvas ->
                canvas.drawColor(Color.WHITE)
                // Rows are drawn from their top edge starting at the top margin; drawLine centres
                // the text inside each row.
                var y = paper.marginPt
                for (line in pageLines) {
                    y += line.spaceBefore
                    drawLine(canvas, line, paper.marginPt, contentWidth, y, palette)
                    y += line.height
                }
            }
        }
    }

    /** 固定尺寸分页，每页底部绘制"第 x / y 页"页脚。 */
    private fun renderPaginated(
        lines: List<LayoutLine>,
        paper: PlannerPaper,
        pageWidth: Float,
        pageHeight: Float,
        contentWidth: Float,
        palette: Palette,
        consumer: PageConsumer,
    ) {
        data class PageLines(val lines: List<LayoutLine>)

        // 为页脚预留 16pt。
        val usable = pageHeight - paper.marginPt * 2 - 16f
        val footerPaint = textPaint(palette.subtle, paper.bodyFontPt * 0.75f, false)
        val pages = ArrayList<PageLines>()
        var current = ArrayList<LayoutLine>()
        var used = 0f
        for (line in lines) {
            val advance = line.height + line.spaceBefore
            // 标题下方需留出 mustFitExtra，否则换到新页。
            val mustFit = if (line.mustFitExtra > 0f) line.mustFitExtra else 0f
            // mustFit counts only in this test and is never added to used, so it reserves room
            // below a heading without consuming it. Example: with usable 700 and used 650, an H1
            // at body 10pt has an advance of 22.95 + 16 and a mustFit of 37.4. That gives 726.35 >
            // 700, so the heading moves to a new page.
            if (current.isNotEmpty() && used + advance + mustFit > usable) {
                pages.add(PageLines(current))
                current = ArrayList()
                used = 0f
            }
            current.add(line)
            used += advance
        }
        // This guarantees one page when there are no rows, so a "1 / 1" footer still appears.
        if (current.isNotEmpty() || pages.isEmpty()) pages.add(PageLines(current))

        // The total is fixed before any drawing because every footer shows the final page count.
        val total = pages.size
        for ((index, pageLines) in pages.withIndex()) {
            consumer.onPage(index, pageWidth.toInt(), pageHeight.toInt()) { canvas ->
                canvas.drawColor(Color.WHITE)
                var y = paper.marginPt
                for (line in pageLines.lines) {
                    y += line.spaceBefore
                    drawLine(canvas, line, paper.marginPt, contentWidth, y, palette)
                    y += line.height
                }
                // 页脚：水平居中，基线位于底部页边距上方 2pt。
                val footer = "第 ${index + 1} / $total 页"
                val footerWidth = footerPaint.measureText(footer)
                canvas.drawText(
                    footer,
                    (pageWidth - footerWidth) / 2,
                    pageHeight - paper.marginPt - 2f,
                    footerPaint,
                )
            }
        }
    }

    fun interface PageConsumer {
        /** 每页调用一次；[draw] 在 widthPt×heightPt 的画布上绘制该页。 */
        fun onPage(index: Int, widthPt: Int, heightPt: Int, draw: (Canvas) -> Unit)
    }

    /**
     * 按纸张宽度排版（与 [render] 相同的布局），按 [scale] 缩放后切成
     * 高度不超过 [maxStripHeightPx] 像素的条带，依次交给 [consumer]。
     * 只在行边界切分；单行超高时仍独占一条。
     * [consumer] 返回 false 时停止并返回 false。
     */
    @Throws(FileNotFoundException::class)
    fun renderPrintStrips(
        markdown: String,
        paper: PlannerPaper,
        scale: Float,
        maxStripHeightPx: Int,
        consumer: PrintStripConsumer,
    ): Boolean {
        // Both checks throw IllegalArgumentException before layout; a zero scale would make maxPt
        // infinite below.
        require(scale > 0f) { "scale must be positive" }
        require(maxStripHeightPx >= 64) { "maxStripHeightPx too small" }

        val palette = Palette()
        val margin = paper.marginPt
        // Only the portrait paper width is used; this path has no landscape option.
        val contentWidth = paper.widthPt - margin * 2
        val lines = layout(markdown, paper, contentWidth)

        val stripWidthPx = round(paper.widthPt * scale).toInt()
        // The pixel limit is converted back to points; for example, 1000px at scale 2 allows 500pt
        // per strip.
        val maxPt = maxStripHeightPx / scale
        // 在行边界切分：每条带的高度（点）不超过 maxPt。
        class Strip(val lines: List<LayoutLine>, val startPt: Float)
        val strips = ArrayList<Strip>()
        var current = ArrayList<LayoutLine>()
        // top and y are document coordinates measured from the page's top edge, so the first strip
        // includes the top margin.
        var top = 0f           // 当前条带起点（首条从 0 开始，包含上边距）
        var y = margin
        for (line in lines) {
            val next = line.height + line.spaceBefore + y
            // next is this row's bottom edge. When it overflows, the strip closes at the previous
            // row's bottom (y) and the new strip starts there, carrying this row's spaceBefore. A
            // row taller than maxPt still takes a strip alone.
            if (current.isNotEmpty() && next - top > maxPt) {
                strips.add(Strip(current, top))
                current = ArrayList()
                top = y
            }
            current.add(line)
            y = next
        }
        // Only the last strip gains the bottom margin.
        y += margin               // 末尾加上下边距
        strips.add(Strip(current, top))

        for ((index, strip) in strips.withIndex()) {
            // Each strip ends where the next one starts, so the strips tile the document with no
            // gap or overlap.
            val endPt = if (index == strips.lastIndex) y else strips[index + 1].startPt
            // Pixel edges come from rounding absolute point positions rather than heights, so
            // neighbouring strips share one boundary. For example, 250.3pt at scale 2 is 501px,
            // both as one strip's bottom and as the next strip's top.
            val topPx = round(strip.startPt * scale).toInt()
            val heightPx = round(endPt * scale).toInt() - topPx
            // A zero-height strip is never offered to the consumer, but it still uses up an index.
            if (heightPx <= 0) continue
            val ok = consumer.onStrip(index, stripWidthPx, heightPx) { canvas ->
                canvas.drawColor(Color.WHITE)
                canvas.save()
                // Scaling and then translating maps a document point p to the pixel row (p −
                // startPt) × scale, so the strip's top lands on row 0.
                canvas.scale(scale, scale)
                canvas.translate(0f, -strip.startPt)
                var drawY = if (index == 0) margin else strip.startPt
                for (line in strip.lines) {
                    drawY += line.spaceBefore
                    drawLine(canvas, line, margin, contentWidth, drawY, palette)
                    drawY += line.height
                }
                canvas.restore()
            }
            // The loop stops at the first false, and no later strip is offered.
            if (!ok) return false
        }
        return true
    }

    /**
     * Works like PageConsumer, but in pixels and with an abort result; its FileNotFoundException
     * propagates out of renderPrintStrips.
     */
    fun interface PrintStripConsumer {
        /** 在 [widthPx]×[heightPx] 的位图上绘制一条；返回 false 表示中止。 */
        @Throws(FileNotFoundException::class)
        fun onStrip(index: Int, widthPx: Int, heightPx: Int, draw: (Canvas) -> Unit): Boolean
    }

    /** 把 Markdown 块排成逐行布局，长度单位为点。 */
    private fun layout(
        markdown: String,
        paper: PlannerPaper,
        contentWidth: Float,
    ): List<LayoutLine> {
        val blocks = PlannerMarkdownParser.parse(markdown)
        val out = ArrayList<LayoutLine>()
        // All sizes below are multiples of bodyFontPt. At 10pt a paragraph row is 15pt, and H1
        // text is 17pt in a 22.95pt row.
        val bodySize = paper.bodyFontPt
        val palette = Palette()

        for (block in blocks) {
            when (block) {
                is PlannerMarkdownParser.MdBlock.Heading -> {
                    val fontSize = bodySize * when (block.level) {
                        1 -> 1.7f
                        2 -> 1.4f
                        else -> 1.2f
                    }
                    val paint = textPaint(palette.text, fontSize, bold = true)
                    val spaceBefore = when (block.level) {
                        // Only an H1 that is the very first row gets no top gap; an H2 at the
                        // start still gets 12pt.
                        1 -> if (out.isEmpty()) 0f else 16f
                        2 -> 12f
                        else -> 9f
                    }
                    // mustFitExtra is set on every wrapped row of a heading, so each of them asks
                    // for 2.2 font sizes of room below it.
                    val wrapped = wrapRuns(block.runs, paint, contentWidth)
                    // mustFitExtra：标题下方需预留的空间，避免标题孤零零落在页底。
                    wrapped.forEachIndexed { wrappedIndex, segs ->
                        out.add(
                            LayoutLine(
                                segs, fontSize * 1.35f,
                                if (wrappedIndex == 0) spaceBefore else 0f,
                                0f, null, false, false, mustFitExtra = fontSize * 2.2f,
                            )
                        )
                    }
                }
                is PlannerMarkdownParser.MdBlock.Paragraph -> {
                    val paint = textPaint(palette.text, bodySize, bold = false)
                    wrapRuns(block.runs, paint, contentWidth).forEach { segs ->
                        out.add(LayoutLine(segs, bodySize * 1.5f, 0f, 0f, null, false, false,0f))
                    }
                }
                is PlannerMarkdownParser.MdBlock.ListItem -> {
                    val paint = textPaint(palette.text, bodySize, bold = false)
                    val markerPaint = textPaint(palette.subtle, bodySize, bold = false, italicish = true)
                    // The first row starts 12pt in; wrapped rows start 24pt in.
                    val indent = 12f
                    val continuation = 24f
                    // 首行前置列表标记；复选项改为绘制复选框。
                    val prefixSegs = when {
                        // Task items get no text prefix; drawLine draws the box from
                        // LayoutLine.checkbox instead.
                        block.checked != null -> emptyList()   // 渲染为复选框符号
                        block.ordered -> listOf(Seg("${block.marker} ", paint))
                        else -> listOf(Seg("• ", paint))
                    }
                    // The prefix is prepended after wrapping, so its width is not counted; the
                    // wrap width is instead reduced by the indent plus 14pt. Checked items wrap
                    // with markerPaint, which is subtle-coloured and struck through.
                    val wrapped = wrapRuns(block.runs, if (block.checked == true) markerPaint else paint, contentWidth - indent - 14f)
                    wrapped.forEachIndexed { wi, segs ->
                        val full = if (wi == 0) prefixSegs + segs else segs
                        out.add(
                            LayoutLine(
                                full, bodySize * 1.5f, 0f,
                                if (wi == 0) indent else continuation,
                                if (wi == 0) block.checked else null,
                                false, false,
                                0f,   // 行缩进由 indent 控制，而不是填充
                            )
                        )
                    }
                }
                is PlannerMarkdownParser.MdBlock.Quote -> {
                    val paint = textPaint(palette.subtle, bodySize, bold = false)
                    val indent = 14f
                    // The quote bar is drawn at the margin, to the left of this 14pt text indent.
                    wrapRuns(block.runs, paint, contentWidth - indent).forEach { segs ->
                        out.add(LayoutLine(segs, bodySize * 1.5f, 0f, indent, null, false, true, 0f))
                    }
                }
                PlannerMarkdownParser.MdBlock.Rule -> {
                    // The rule is drawn at the mid-height of its row, after 6pt of space.
                    out.add(LayoutLine(emptyList(), bodySize * 0.8f, 6f, 0f, null, true, false, 0f))
                }
            }
        }
        return out
    }

    /**
     * Greedy character-by-character wrapping. current and currentWidth persist across runs, so
     * consecutive runs flow on the same row. The result always has at least one row; empty input
     * gives one row holding an empty Seg, so the block still takes up its height.
     */
    private fun wrapRuns(runs: List<PlannerMarkdownParser.MdRun>, base: TextPaint, maxWidth: Float): List<List<Seg>> {
        val lines = ArrayList<List<Seg>>()
        var current = ArrayList<Seg>()
        var currentWidth = 0f

        // Only non-empty rows are kept, so a break never leaves a blank row.
        fun newLine() {
            if (current.isNotEmpty()) lines.add(current)
            current = ArrayList()
            currentWidth = 0f
        }

        fun appendText(text: String, paint: Boolean) {
            // Each bold run gets a fresh TextPaint copy. Because merging checks identity, bold
            // runs never merge with neighbouring runs, while plain runs share base and do merge.
            val p = if (paint) TextPaint(base).apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) } else base
            // 连续的同样式字符先攒在缓冲区，再合并进一个 Seg。
            var buffer = StringBuilder()
            fun flushBuffer() {
                if (buffer.isNotEmpty()) {
                    val last = current.lastOrNull()
                    if (last != null && last.paint === p) {
                        current[current.size - 1] = Seg(last.text + buffer.toString(), last.paint)
                    } else {
                        current.add(Seg(buffer.toString(), p))
                    }
                    buffer = StringBuilder()
                }
            }
            for (index in text.indices) {
                val ch = text[index]
                val width = p.measureText(ch.toString())
                // The character after the last one counts as a space, so the final character of a
                // text is held only to the character before it.
                val nextChar = if (index + 1 < text.length) text[index + 1] else ' '
                // 两个相邻的拉丁字母/数字之间不换行；其他字符
                // （如中日韩文字）可在任意字符处换行。
                val keepWord = isLatinWordChar(ch) &&
                    (isLatinWordChar(nextChar) || (index > 0 && isLatinWordChar(text[index - 1])))
                // A break happens before ch only if ch overflows, the row already has content, and
                // ch is not a Latin word character next to another one. So a character
                // wider than maxWidth still goes onto an empty row, and a Latin word can run past
                // maxWidth. Example: with maxWidth 100 and currentWidth 96, a 6pt 'a' followed by
                // 'b' stays on the row, bringing it to 102.
                if (currentWidth + width > maxWidth && currentWidth > 0f && !keepWord) {
                    // The buffer is flushed before newLine so that its characters stay on the row
                    // they were measured against.
                    flushBuffer()
                    newLine()
                }
                buffer.append(ch)
                currentWidth += p.measureText(ch.toString())
            }
            flushBuffer()
        }

        for (run in runs) {
            appendText(run.text, run.bold)
            if (current.isEmpty() && lines.isEmpty()) {
                // 开始线上的前导空间无关紧要。
            }
        }
        if (lines.isEmpty() && current.isEmpty()) {
            lines.add(listOf(Seg("", base)))
        } else if (current.isNotEmpty()) {
            lines.add(current)
        }
        return lines
    }

    /**
     * y is the row's top edge after spaceBefore; x starts at margin plus indent and moves right
     * past the checkbox and each segment.
     */
    private fun drawLine(canvas: Canvas, line: LayoutLine, margin: Float, contentWidth: Float, y: Float, palette: Palette) {
        if (line.isRule) {
            val paint = Paint().apply { color = palette.divider; strokeWidth = 1f }
            canvas.drawLine(margin, y + line.height / 2, margin + contentWidth, y + line.height / 2, paint)
            return
        }
        if (line.quoteBar) {
            // Vertical bar at the quote's leading edge.
            val paint = Paint().apply { color = palette.divider }
            // The bar is 2.5pt wide and inset 1pt at top and bottom, so the bars of consecutive
            // quote rows are separated by a 2pt gap.
            canvas.drawRect(margin, y + 1f, margin + 2.5f, y + line.height - 1f, paint)
        }
        var x = margin + line.indent
        if (line.checkbox != null) {
            // The box side is 52% of the row height and centred vertically. In a 15pt row it is
            // 7.8pt, and text then starts 12.8pt further right.
            val box = line.height * 0.52f
            val top = y + (line.height - box) / 2
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = palette.text; style = Paint.Style.STROKE; strokeWidth = 1.2f }
            val rect = RectF(x, top, x + box, top + box)
            canvas.drawRoundRect(rect, 2f, 2f, paint)
            if (line.checkbox == true) {
                val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = palette.text }
                // The box is filled over its outline in the same colour, then a white two-stroke
                // tick is drawn on top.
                canvas.drawRoundRect(rect, 2f, 2f, fill)
                val tick = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; strokeWidth = 1.4f; style = Paint.Style.STROKE }
                canvas.drawLine(rect.left + box * 0.22f, rect.centerY(), rect.centerX(), rect.bottom - box * 0.18f, tick)
                canvas.drawLine(rect.centerX(), rect.bottom - box * 0.18f, rect.right - box * 0.15f, rect.top + box * 0.2f, tick)
            }
            x += box + 5f
        }
        for (seg in line.segments) {
            if (seg.text.isEmpty()) continue
            // Centres the glyphs vertically: ascent is negative and descent positive, so half
            // their sum is the offset from baseline to glyph middle. Example: top 100, height 15,
            // ascent −9.3 and descent 2.4 give a baseline of 100 + 7.5 + 3.45 = 110.95.
            val baseline = y + line.height / 2 - (seg.paint.fontMetrics.ascent + seg.paint.fontMetrics.descent) / 2
            canvas.drawText(seg.text, x, baseline, seg.paint)
            x += seg.paint.measureText(seg.text)
        }
    }

    /**
     * italicish turns on strike-through, not italics; only checked list items pass it.
     */
    private fun textPaint(color: Int, size: Float, bold: Boolean, italicish: Boolean = false): TextPaint {
        return TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            textSize = size
            typeface = if (bold) Typeface.create(Typeface.DEFAULT, Typeface.BOLD) else Typeface.DEFAULT
            isStrikeThruText = italicish  // 删除线，用于已勾选的列表项
        }
    }

    /** 是否为 ASCII 字母或数字；两个相邻的此类字符之间不换行。 */
    private fun isLatinWordChar(ch: Char): Boolean =
        ch in 'A'..'Z' || ch in 'a'..'z' || ch in '0'..'9'

    companion object {
        /** 连续页面的最小高度（点），约 5 厘米。 */
        private const val MIN_CONTINUOUS_PAGE_PT = 144f

        /** 连续页面的最大高度（点）；内容更长时按纸张高度拆成多页。 */
        private const val MAX_PDF_PAGE_PT = 14400f
    }
}
