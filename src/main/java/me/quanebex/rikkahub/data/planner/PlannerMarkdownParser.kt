/*
 * Turns Markdown text into a flat list of MdBlock values in one pass over its lines, with bold
 * spans split into MdRun pieces by parseRuns. Each line is tested in a fixed order: fence, blank,
 * rule, quote, task, bullet, numbered item, heading. Any other line collects into a paragraph.
 */
package me.quanebex.rikkahub.data.planner

/**
 * Markdown 文本 → MdBlock 树（sealed class）。
 *
 * 支持：# 标题(1-4级) / 段落 / - 列表 / - [x] 任务 / 1. 有序列表 / > 引用 / ---/***/___ 分隔线 / ``` 代码块
 * 行内：**粗体**
 *
 * 渐进输出容错：围栏未闭合时把缓冲原文作为段落输出。
 */
object PlannerMarkdownParser {

    sealed class MdBlock {
        data class Heading(val level: Int, val runs: List<MdRun>) : MdBlock()
        data class Paragraph(val runs: List<MdRun>) : MdBlock()
        data class ListItem(val ordered: Boolean, val marker: String, val runs: List<MdRun>, val checked: Boolean?) : MdBlock()
        data class Quote(val runs: List<MdRun>) : MdBlock()
        data object Rule : MdBlock()
    }

    data class MdRun(val text: String, val bold: Boolean)

    fun parse(markdown: String): List<MdBlock> {
        val blocks = mutableListOf<MdBlock>()
        /**
         * Plain text lines waiting to be joined into one paragraph. Every block type flushes it
         * first, so blocks keep source order.
         */
        val paraBuf = mutableListOf<String>()
        var inCode = false
        val codeBuf = mutableListOf<String>()

        fun flushParagraph() {
            if (paraBuf.isNotEmpty()) {
                blocks += MdBlock.Paragraph(parseRuns(paraBuf.joinToString(" ")))
                paraBuf.clear()
            }
        }

        for (rawLine in markdown.lines()) {
            val line = rawLine.trimEnd()

            // The fence test ignores indentation. Any line starting with three backticks toggles
            // the code state, whatever follows them.
            if (line.trimStart().startsWith("```")) {
                if (!inCode) { flushParagraph(); codeBuf.clear(); inCode = true }
                else { flushParagraph(); codeBuf.forEach { blocks += MdBlock.Paragraph(listOf(MdRun(it, false))) }; codeBuf.clear(); inCode = false }
                continue
            }
            if (inCode) { codeBuf += line; continue }

            val trimmed = line.trim()
            if (trimmed.isEmpty()) { flushParagraph(); continue }

            // 分隔线：--- *** ___
            if (isRule(trimmed)) { flushParagraph(); blocks += MdBlock.Rule; continue }

            // 引用：> ...
            if (isQuote(trimmed)) {
                flushParagraph()
                val content = trimmed.removePrefix(">").trim()
                val last = blocks.lastOrNull()
                if (last is MdBlock.Quote) {
                    // Quote lines merge into the previous quote, joined by a space run. This
                    // happens even across blank lines, since a blank line adds no block.
                    blocks[blocks.size - 1] = MdBlock.Quote(last.runs + MdRun(" ", false) + parseRuns(content))
                } else {
                    blocks += MdBlock.Quote(parseRuns(content))
                }
                continue
            }

            // 任务列表：- [ ] / - [x]
            if (isTaskListItem(trimmed)) {
                flushParagraph()
                // Anything after the first bracket that starts with x or X counts as checked, so
                // '- [X] a' gives true.
                val checked = trimmed.substringAfter("[", "").startsWith("x", ignoreCase = true)
                val content = trimmed.removePrefix("-").removePrefix("*").trim().removePrefix("[ ]").removePrefix("[x]").removePrefix("[X]").trim()
                blocks += MdBlock.ListItem(ordered = false, marker = "", runs = parseRuns(content), checked = checked)
                continue
            }

            // 无序列表项：- / *（不含任务列表）
            if (isUnorderedListItem(trimmed)) {
                flushParagraph()
                val content = trimmed.drop(2).trim()
                // The marker is the first character, so '* item' gives '*' and '- * a' gives '-' with text '* a'.
                val marker = trimmed.take(1)
                blocks += MdBlock.ListItem(ordered = false, marker = marker.ifEmpty { "-" }, runs = parseRuns(content), checked = null)
                continue
            }

            // 有序列表项：1. / 2. ...
            if (isOrderedListItem(trimmed)) {
                flushParagraph()
                // '12. Buy milk' yields marker '12.' and content 'Buy milk'. The regex allows only
                // one or two digits.
                val num = trimmed.substringBefore('.').trim()
                val content = trimmed.substringAfter('.').trim()
                blocks += MdBlock.ListItem(ordered = true, marker = "$num.", runs = parseRuns(content), checked = null)
                continue
            }

            // 标题：# 到 ####（先于段落判断）
            if (isHeading(trimmed)) {
                flushParagraph()
                // '###### x' still renders as level 4.
                val level = trimmed.takeWhile { it == '#' }.length.coerceIn(1, 4)
                val text = trimmed.trimStart('#').trim()
                blocks += MdBlock.Heading(level, parseRuns(text))
                continue
            }

            // 正文 → 累积段落（同段软换行）
            paraBuf += trimmed
        }

        // 渐进容错：围栏未闭合 → 把缓冲原文倒回段落
        if (inCode) {
            // An unclosed fence puts its lines back as text. paraBuf is empty here because opening
            // the fence flushed it, so they become one space-joined paragraph.
            if (codeBuf.isNotEmpty()) paraBuf.addAll(0, codeBuf)
        }
        flushParagraph()
        return blocks
    }

    /** 解析 **粗体** 分段为行内 runs */
    fun parseRuns(text: String): List<MdRun> {
        val runs = mutableListOf<MdRun>()
        var bold = false
        // Segments alternate plain and bold, so 'a **b** c' gives 'a ' plain, 'b' bold and ' c'
        // plain. An unclosed '**x' makes x bold.
        for (segment in text.split("**")) {
            if (segment.isNotEmpty()) runs += MdRun(segment, bold)
            bold = !bold
        }
        // When every segment is empty, as for '' or '**', the whole text becomes one plain run, so
        // the result is never empty.
        if (runs.isEmpty()) runs += MdRun(text, false)
        return runs
    }

    private fun isHeading(line: String): Boolean {
        if (!line.startsWith("#")) return false
        val afterHashes = line.trimStart('#')
        // A space must follow the hashes, so '#tag' stays text.
        return afterHashes.startsWith(" ")
    }

    /**
     * Any run of three or more dashes counts as a rule, but stars and underscores count only as
     * exactly three.
     */
    private fun isRule(line: String): Boolean = line == "---" || line == "***" || line == "___" || line.length >= 3 && line.all { it == '-' }
    private fun isQuote(line: String): Boolean = line.startsWith(">")
    private fun isTaskListItem(line: String): Boolean = line.startsWith("- [ ]") || line.startsWith("* [ ]") || line.startsWith("- [x]") || line.startsWith("* [x]") || line.startsWith("- [X]") || line.startsWith("* [X]")
    private fun isUnorderedListItem(line: String): Boolean = (line.startsWith("- ") || line.startsWith("* ")) && !isTaskListItem(line)
    private fun isOrderedListItem(line: String): Boolean = Regex("^\\d{1,2}\\.\\s+\\S").containsMatchIn(line)
}
