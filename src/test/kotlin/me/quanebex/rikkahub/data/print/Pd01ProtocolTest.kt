/*
 * Checks the path from markdown to printer bytes. The content renderer hands bitmap strips to a
 * callback, the protocol packs each strip into dot rows, and the packet builder wraps those rows
 * in frames. The tests check the packet size and frame layout, the blank top margin of the first
 * strip, and how pixels map to bits.
 */
package me.quanebex.rikkahub.data.print

import android.app.Application
import org.robolectric.annotation.Config
import android.graphics.Bitmap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Pd01ProtocolTest {

    @Test
    fun renderedMarkdownBecomesPrinterFrames() {
        val rows = mutableListOf<ByteArray>()
        val layout = PrintContentRenderer.renderStrips("# Shopping\n\n- milk\n- bread") { strip, _ ->
            rows += Pd01Protocol.bitmapToRows(strip)
            true
        }
        assertEquals(layout.rowCount, rows.size)
        assertTrue("the text prints dots", rows.any { row -> row.any { it.toInt() != 0 } })

        val packet = Pd01Protocol.buildPrintPacket(rows, energy = Pd01Protocol.energyFromPercent(50))
        // 4 start frames and 3 end frames of 8 bytes, the energy frame of 10, the feed frame of 9, and one
        // 56-byte frame a row.
        assertEquals(8 * 4 + 10 + rows.size * 56 + 9 + 8 * 3, packet.size)
        // The energy frame carries 50 % of 0xFFFF, low byte first.
        assertArrayEquals(byteArrayOf(0x51, 0x78, 0xAF.toByte(), 0, 2, 0, 0xFF.toByte(), 0x7F), packet.copyOfRange(16, 24))
        // The offsets put two 8-byte frames before the 10-byte energy frame and two after it, so
        // the first row frame starts at 16 + 10 + 16 = 42.
        val firstRow = packet.copyOfRange(42, 42 + 56)
        // A row frame is a 6-byte header whose length field reads 48, then the 48 row bytes, a
        // CRC-8 of those bytes and a closing 0xFF.
        assertArrayEquals(byteArrayOf(0x51, 0x78, 0xA2.toByte(), 0, 48, 0), firstRow.copyOfRange(0, 6))
        assertArrayEquals(rows[0], firstRow.copyOfRange(6, 54))
        assertEquals(Pd01Protocol.crc8(rows[0]).toByte(), firstRow[54])
        assertEquals(0xFF.toByte(), firstRow[55])
    }

    @Test
    fun theFirstStripLeavesTheTopMarginBlank() {
        val rows = mutableListOf<ByteArray>()
        PrintContentRenderer.renderStrips("# Shopping\n\n- milk") { strip, _ ->
            rows += Pd01Protocol.bitmapToRows(strip)
            true
        }
        // The margin in points times the print scale, truncated, gives the number of dot rows that
        // must stay blank.
        val marginRows = (PrintContentRenderer.printPaper.marginPt * PrintContentRenderer.printScale).toInt()
        assertTrue("no dots above the top margin", rows.take(marginRows).all { row -> row.all { it.toInt() == 0 } })
    }

    @Test
    fun darkPixelsSetBitsLeastSignificantFirst() {
        val bitmap = Bitmap.createBitmap(Pd01Protocol.PRINT_WIDTH_DOTS, 1, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(0xFFFFFFFF.toInt())
        bitmap.setPixel(0, 0, 0xFF000000.toInt())
        bitmap.setPixel(9, 0, 0xFF808080.toInt()) // luminance 128: below the threshold, prints
        bitmap.setPixel(10, 0, 0xFFC0C0C0.toInt()) // luminance 192: stays blank
        val row = Pd01Protocol.bitmapToRows(bitmap).single()
        // Pixel 0 sets bit 0 of byte 0, which gives 1. Pixel 9 falls in byte 1 at bit 1, which
        // gives 2.
        assertEquals(1, row[0].toInt())
        assertEquals(2, row[1].toInt())
        assertEquals(0, row.drop(2).count { it.toInt() != 0 })
    }
}
