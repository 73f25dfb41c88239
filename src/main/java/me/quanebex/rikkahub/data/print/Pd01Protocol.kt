/*
 * Builds byte frames for a 384-dot thermal printer and turns bitmaps into the 48-byte rows those
 * frames carry. Every command goes through frame(), which wraps the payload with header bytes, the
 * command, a little-endian length, a CRC8 and a terminator. bitmapToRows passes each pixel row to
 * packRow. buildPrintPacket then joins initSequence, one printRow frame per row and finishSequence
 * into a single stream, so rows always sit between the init frames and the finish frames. The
 * object holds no mutable state.
 */
package me.quanebex.rikkahub.data.print

import android.graphics.Bitmap

/**
 * PD01 热敏打印机 (384 像素宽) BLE 协议.
 *
 * 帧格式: 0x51 0x78 <cmd> 0x00 <len_lo> <len_hi> <payload> <crc8> 0xFF
 *
 * 打印分三段 (顺序写入):
 *   1. 初始化: 状态查询 / 质量 200dpi / 能量 / 应用能量 / lattice 开始
 *   2. 逐行: printRow(48 字节, 384px) 重复
 *   3. 收尾: 走纸 / setPaper / lattice 结束 / 状态查询
 *
 * 行命令 162: payload 为 48 字节位图, 每像素 1=出点; 每字节最低位为最左像素.
 * feedPaper: 一个字节 (1-255 行).
 */
object Pd01Protocol {

    const val PRINT_WIDTH_DOTS = 384
    const val BYTES_PER_LINE = PRINT_WIDTH_DOTS / 8 // 48

    const val SERVICE_UUID = ""
    const val WRITE_CHARACTERISTIC_UUID = ""
    const val NOTIFY_CHARACTERISTIC_UUID = ""

    private const val HEADER0 = 0x51
    private const val HEADER1 = 0x78
    private const val TERMINATOR = 0xFF

    // 指令码
    private const val CMD_GET_DEV_STATE = 0xA3
    private const val CMD_SET_QUALITY = 0xA4
    private const val CMD_LATTICE = 0xA6
    private const val CMD_SET_PAPER = 0xA1
    private const val CMD_PRINT_ROW = 0xA2
    private const val CMD_FEED_PAPER = 0xBD
    private const val CMD_SET_ENERGY = 0xAF
    private const val CMD_APPLY_ENERGY = 0xBE

    // 默认浓度.
    const val DEFAULT_ENERGY = 0x8000

    // 最小浓度百分比.
    const val MIN_ENERGY_PERCENT = 30

    // 走纸行数 (收尾用, 用于撕纸).
    const val FEED_LINES = 25

    // 像素转灰度阈值. 深色为出点.
    const val BLACK_LUMINANCE_THRESHOLD = 160

    /**
     * 0-100 百分比 -> 浓度值. 百分比限制在 [MIN_ENERGY_PERCENT, 100] 内.
     * 返回值落在 [8192, 65535] 区间内.
     */
    fun energyFromPercent(percent: Int): Int {
        // Example: 50 gives 65535*50/100 = 32767. 10 is first raised to 30 and gives 19660. 100
        // gives 65535.
        val clamped = percent.coerceIn(MIN_ENERGY_PERCENT, 100)
        return (65535 * clamped / 100).coerceIn(8192, 65535)
    }

    // CRC8, 多项式 0x07. 仅对 payload 字节计算.
    fun crc8(payload: ByteArray): Int {
        // Shifts most significant bit first, starts at 0 and applies no final XOR, so an empty
        // payload yields 0.
        var crc = 0
        for (b in payload) {
            crc = crc xor (b.toInt() and 0xFF)
            repeat(8) {
                crc = if (crc and 0x80 != 0) {
                    ((crc shl 1) xor 0x07) and 0xFF
                } else {
                    (crc shl 1) and 0xFF
                }
            }
        }
        return crc
    }

    // 按协议格式拼一条完整指令帧.
    fun frame(command: Int, payload: ByteArray = byteArrayOf()): ByteArray {
        val length = payload.size
        // Eight fixed bytes surround the payload: six come before it, and the CRC and terminator
        // come after it. Example: feedPaper(25) yields 9 bytes: 51 78 BD 00 01 00 19, then the
        // CRC, then FF.
        val out = ByteArray(8 + length)
        out[0] = HEADER0.toByte()
        out[1] = HEADER1.toByte()
        out[2] = command.toByte()
        out[3] = 0x00
        // The length is stored low byte first, and the byte at index 3 is always zero.
        out[4] = (length and 0xFF).toByte()
        out[5] = ((length shr 8) and 0xFF).toByte()
        payload.copyInto(out, 6)
        out[6 + length] = crc8(payload).toByte()
        out[7 + length] = TERMINATOR.toByte()
        return out
    }

    fun stateQuery(): ByteArray = frame(CMD_GET_DEV_STATE)

    fun setQuality200Dpi(): ByteArray = frame(CMD_SET_QUALITY)

    fun setEnergy(energy: Int = DEFAULT_ENERGY): ByteArray {
        // The clamp keeps the value within two bytes, which are sent low byte first, so
        // DEFAULT_ENERGY 0x8000 becomes 00 80.
        val clamped = energy.coerceIn(0x2000, 0xFFFF)
        return frame(CMD_SET_ENERGY, byteArrayOf((clamped and 0xFF).toByte(), ((clamped shr 8) and 0xFF).toByte()))
    }

    fun applyEnergy(): ByteArray = frame(CMD_APPLY_ENERGY)

    fun latticeStart(): ByteArray = frame(CMD_LATTICE)

    fun latticeEnd(): ByteArray = frame(CMD_LATTICE)

    fun setPaper(): ByteArray = frame(CMD_SET_PAPER)

    // 行命令: payload 为 48 字节位图, 长度不符时抛出参数错误.
    fun printRow(row: ByteArray): ByteArray {
        // Each resulting frame is 8 + 48 = 56 bytes.
        require(row.size == BYTES_PER_LINE) { "print row must be $BYTES_PER_LINE bytes" }
        return frame(CMD_PRINT_ROW, row)
    }

    fun feedPaper(lines: Int = FEED_LINES): ByteArray {
        // The payload is one byte: 0 becomes 1 and 300 becomes 255.
        val value = lines.coerceIn(1, 255)
        return frame(CMD_FEED_PAPER, byteArrayOf(value.toByte()))
    }

    // 384 像素数组 -> 48 字节打印行. 深色(亮度 < 阈值)为出点, 最低位优先.
    fun packRow(pixels: IntArray, threshold: Int = BLACK_LUMINANCE_THRESHOLD): ByteArray {
        require(pixels.size == PRINT_WIDTH_DOTS) { "row must contain $PRINT_WIDTH_DOTS pixels" }
        val out = ByteArray(BYTES_PER_LINE)
        for (x in 0 until PRINT_WIDTH_DOTS) {
            // This is the red, green and blue weighted 299/587/114, divided by 1000; the alpha
            // byte is ignored. Example: mid-gray 0x808080 gives 128, which is below the default
            // 160, so it prints.
            val luminance = (
                ((pixels[x] shr 16) and 0xFF) * 299
                    + ((pixels[x] shr 8) and 0xFF) * 587
                    + (pixels[x] and 0xFF) * 114
                ) / 1000
            if (luminance < threshold) {
                // Example: pixel x = 10 sets bit 2 of byte 1.
                val byteIndex = x / 8
                val bitIndex = x % 8 // 最低位为最左像素.
                out[byteIndex] = (out[byteIndex].toInt() or (1 shl bitIndex)).toByte()
            }
        }
        return out
    }

    // 位图逐行转换为 48 字节行列表. 宽度必须等于 384.
    fun bitmapToRows(bitmap: android.graphics.Bitmap, threshold: Int = BLACK_LUMINANCE_THRESHOLD): List<ByteArray> {
        require(bitmap.width == PRINT_WIDTH_DOTS) {
            "bitmap width must be $PRINT_WIDTH_DOTS, got ${bitmap.width}"
        }
        // One buffer is reused for every row, which works because packRow returns a fresh array
        // each time. A zero-height bitmap yields an empty list.
        val pixels = IntArray(PRINT_WIDTH_DOTS)
        val rows = ArrayList<ByteArray>(bitmap.height)
        for (y in 0 until bitmap.height) {
            // Reads only row y from column 0, with the stride equal to the width.
            bitmap.getPixels(pixels, 0, bitmap.width, 0, y, bitmap.width, 1)
            rows += packRow(pixels, threshold)
        }
        return rows
    }

    // 初始化 / 结束的顺序写流程.
    fun initSequence(energy: Int = DEFAULT_ENERGY): List<ByteArray> = listOf(
        stateQuery(),
        setQuality200Dpi(),
        setEnergy(energy),
        applyEnergy(),
        latticeStart(),
    )

    fun finishSequence(feedLines: Int = FEED_LINES): List<ByteArray> = listOf(
        feedPaper(feedLines),
        setPaper(),
        latticeEnd(),
        stateQuery(),
    )

    // 把一页 48 字节打印行列表拼成一条写入字节流.
    fun buildPrintPacket(rows: List<ByteArray>, feedLines: Int = FEED_LINES, energy: Int = DEFAULT_ENERGY): ByteArray {
        val parts = mutableListOf<ByteArray>()
        parts += initSequence(energy)
        // printRow throws IllegalArgumentException for any row that is not 48 bytes, so no packet
        // is returned.
        for (row in rows) {
            parts += printRow(row)
        }
        parts += finishSequence(feedLines)
        // Init and finish frames add 75 bytes, and each row adds 56; 100 rows give 5675 bytes.
        val total = parts.sumOf { it.size }
        val out = ByteArray(total)
        var cursor = 0
        for (p in parts) {
            p.copyInto(out, cursor)
            cursor += p.size
        }
        return out
    }
}
