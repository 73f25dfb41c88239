/*
 * Checks two cases of the planner's markdown parser. In a fenced code block the fence lines are
 * dropped and each inner line becomes a paragraph of its own. A bullet whose text starts in bold
 * splits into a bold run followed by a plain run.
 */
package me.quanebex.rikkahub.data.planner

import me.quanebex.rikkahub.data.planner.PlannerMarkdownParser.MdBlock
import me.quanebex.rikkahub.data.planner.PlannerMarkdownParser.MdRun
import org.junit.Assert.assertEquals
import org.junit.Test

class PlannerMarkdownParserTest {

    @Test
    fun aClosedCodeBlockKeepsItsLines() {
        val blocks = PlannerMarkdownParser.parse("Steps:\n```\nmake build\nmake test\n```")
        assertEquals(
            listOf("Steps:", "make build", "make test"),
            blocks.map { block -> (block as MdBlock.Paragraph).runs.joinToString("") { it.text } },
        )
    }

    @Test
    fun aBulletThatStartsBoldKeepsItsBoldText() {
        val item = PlannerMarkdownParser.parse("- **Milk** and eggs").single() as MdBlock.ListItem
        assertEquals(listOf(MdRun("Milk", true), MdRun(" and eggs", false)), item.runs)
    }
}
