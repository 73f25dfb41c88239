/*
 * Renders markdown through the planner's PDF renderer onto a canvas that records every drawn
 * string. One test checks that a long plan is split across pages without losing or repeating rows.
 * The other checks that wrapped lines keep words whole. Native graphics mode gives the renderer
 * real text measurement.
 */
package me.quanebex.rikkahub.data.planner

import android.app.Application
import android.graphics.Canvas
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlannerMarkdownPdfRendererTest {

    /** A canvas that keeps the text it is given and the baseline it is drawn at. */
    private class TextCanvas : Canvas() {
        /**
         * Each entry pairs a drawn string with the y baseline it was drawn at.
         */
        val texts = mutableListOf<Pair<String, Float>>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts += text to y
        }
    }

    @Test
    fun aThermalPlanLongerThanOnePdfPageShowsEveryRowOnItsPages() {
        val markdown = (1..1500).joinToString("\n") { "- item $it" }
        val shown = mutableListOf<String>()
        // The callback runs once for each page with that page's height and a draw function. Only
        // text whose baseline lies above the height counts as shown, so a row drawn past the
        // bottom would be missing from the list.
        PlannerMarkdownPdfRenderer().render(markdown, PlannerPaper.PAPER_58MM, false) { _, _, height, draw ->
            val canvas = TextCanvas().also(draw)
            shown += canvas.texts.filter { (_, y) -> y < height }.map { it.first }.filter { it.startsWith("item") }
        }
        assertEquals((1..1500).map { "item $it" }, shown)
    }

    @Test
    fun aLatinWordIsNotBrokenBeforeItsLastLetter() {
        val canvas = TextCanvas()
        // Every page draws onto the same canvas here, because only the row breaks are checked.
        PlannerMarkdownPdfRenderer().render("hello world ".repeat(40), PlannerPaper.PAPER_58MM, false) { _, _, _, draw ->
            draw(canvas)
        }
        val rows = canvas.texts.map { it.first }
        // A row made of one letter followed by a space or the end of the row would mean a word was
        // cut before its last letter.
        assertEquals(emptyList<String>(), rows.filter { Regex("^[a-z](\\s|$)").containsMatchIn(it) })
    }
}
