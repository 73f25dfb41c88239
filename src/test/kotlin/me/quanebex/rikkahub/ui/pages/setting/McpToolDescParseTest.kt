package me.quanebex.rikkahub.ui.pages.setting

import org.junit.Assert.assertEquals
import org.junit.Test

/** Reading the background model's reply to a batch of MCP tool descriptions. */
class McpToolDescParseTest {
    @Test
    fun aFencedReplyWithSurroundingNewlinesIsRead() {
        val raw = "\n```json\n[{\"name\": \"search\", \"description\": \"Searches the web.\"}]\n```\n"
        assertEquals(mapOf("search" to "Searches the web."), parseBatchSimplifyResponse(raw, setOf("search")))
    }
}
