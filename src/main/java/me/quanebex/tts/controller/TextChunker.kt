/*
 * Prepares text for reading aloud one sentence at a time. split scans the characters once and
 * collects sentences in a builder. Each trimmed sentence then goes through limit, and pieces with
 * nothing speakable are dropped.
 */
package me.quanebex.tts.controller

/** 切分出的一句，按原文顺序。 */
data class TextChunk(
    val text: String,
)

/**
 * 把文字切成逐句朗读的小段：
 * - 在句末标点（。！？!?；;… 以及后跟空白或结尾的 .）和换行处断句，
 *   紧跟的句末标点和右引号、右括号留在这一句里；
 * - 超过 [maxChunkLength] 的句子在限长内最后一个逗号、顿号、冒号或空白处再断，
 *   找不到就在限长处硬切；
 * - 去掉首尾空白，不含任何字母或数字的段（纯标点、空行）丢弃。
 */
class TextChunker(private val maxChunkLength: Int = 160) {
    fun split(text: String): List<TextChunk> {
        val sentences = mutableListOf<String>()
        val current = StringBuilder()
        var i = 0
        while (i < text.length) {
            val c = text[i]
            if (c == '\n') {
                sentences += current.toString()
                current.clear()
                i++
                continue
            }
            current.append(c)
            // In "v1.2 ok" the dot before 2 does not end a sentence. In "Hi. Yo" the sentence ends
            // after "Hi.".
            if (c in SENTENCE_ENDS || (c == '.' && (i + 1 == text.length || text[i + 1].isWhitespace()))) {
                // For "Wait?!\" next", the first piece is "Wait?!\"" and the second is " next".
                while (i + 1 < text.length && (text[i + 1] in SENTENCE_ENDS || text[i + 1] in CLOSERS)) {
                    i++
                    current.append(text[i])
                }
                sentences += current.toString()
                current.clear()
            }
            i++
        }
        // Flushes the text after the last break. It may be empty, and the filter then drops it.
        sentences += current.toString()
        return sentences
            .flatMap { limit(it.trim()) }
            .filter { part -> part.any { it.isLetterOrDigit() } }
            .map { TextChunk(it) }
    }

    private fun limit(sentence: String): List<String> {
        val parts = mutableListOf<String>()
        var rest = sentence
        while (rest.length > maxChunkLength) {
            val window = rest.substring(0, maxChunkLength)
            // Example with maxChunkLength 10: "aaaa, bbbbbbbbbb" has its last break at the space,
            // index 5. That gives "aaaa," and "bbbbbbbbbb", which fits. A break only at index 0
            // would leave an empty first part, so that case cuts hard at the limit.
            val cut = window.indexOfLast { it in SOFT_BREAKS || it.isWhitespace() }
            // The break character stays at the end of the first part.
            val at = if (cut > 0) cut + 1 else maxChunkLength
            parts += rest.substring(0, at).trim()
            rest = rest.substring(at).trim()
        }
        parts += rest
        return parts
    }

    private companion object {
        const val SENTENCE_ENDS = "。！？!?；;…"
        const val CLOSERS = "\"'”’」』）)】》"
        const val SOFT_BREAKS = "，,、：:"
    }
}
