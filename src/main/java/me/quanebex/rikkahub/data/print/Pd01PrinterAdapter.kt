/*
 * Runs a PD01 print job: checks that the markdown has rows, sends the init sequence, streams each
 * rendered strip as merged row frames, then sends the finish sequence. Progress counts bytes sent
 * divided by 56 as rows, and an abort still attempts the finish sequence before failing with
 * CANCELLED_DURING_SEND.
 */
package me.quanebex.rikkahub.data.print

/**
 * PD01 协议实现的打印机适配器：绑定协议常数 [Pd01Protocol] 的编排层。
 * [print] 由 [PrintContentRenderer] 的逐条切片驱动：每条切片渲染后立即转行发送，不拼整图也不留整图缓冲。
 */
class Pd01PrinterAdapter(
    private val energy: Int = 32768,
) : PrinterAdapter {
    override val protocol: PrinterProtocol = PrinterProtocol.PD01

    override fun verify(connection: PrinterConnection) {
        // 发送一次状态查询，失败时忽略
        runCatching { connection.writeChunkedBlocking(Pd01Protocol.stateQuery()) }
    }

    override fun print(
        connection: PrinterConnection,
        markdown: String,
        shouldAbort: () -> Boolean,
        onRowsSent: (Int, Int) -> Unit,
    ): PrintOutcome {
        // Measuring happens before any byte is sent, so empty content fails without touching the
        // printer.
        val layout = PrintContentRenderer.measure(markdown)
        if (layout.rowCount <= 0) throw PrintException(PrintErrorCode.EMPTY_CONTENT, "打印内容为空")

        connection.writeChunkedBlocking(Pd01Protocol.initSequence(energy).mergeFrames(), shouldAbort = shouldAbort)

        // 每行打印帧的字节数
        val bytesPerRow = 56
        var written = 0
        var aborted = false
        PrintContentRenderer.renderStrips(markdown) { strip, _ ->
            val rows = Pd01Protocol.bitmapToRows(strip)
            strip.recycle() // 转行完即释放，峰值只含一条切片
            val frames = rows.map { Pd01Protocol.printRow(it) }.mergeFrames()
            // Progress adds the rows sent so far in this strip: with written at 100 and 560 bytes
            // sent it reports 110, capped at rowCount.
            val sent = connection.writeChunkedBlocking(frames, shouldAbort = shouldAbort) { bytesSent ->
                onRowsSent(minOf(written + bytesSent / bytesPerRow, layout.rowCount), layout.rowCount)
            }
            // Integer division drops a trailing partial row.
            written += sent / bytesPerRow
            // 中断发生在条内：本条剩余行未发，整条放弃（部分出纸）
            if (sent < frames.size) {
                aborted = true
                false
            } else {
                true
            }
        }

        // shouldAbort is checked again so that an abort raised after the last strip also cancels
        // instead of finishing normally.
        if (aborted || shouldAbort()) {
            // 中断：不做中断检查地尽力发送收尾序列，失败忽略，再抛 CANCELLED_DURING_SEND
            runCatching {
                connection.writeChunkedBlocking(Pd01Protocol.finishSequence().mergeFrames())
            }
            throw PrintException(
                PrintErrorCode.CANCELLED_DURING_SEND,
                "打印已中止（已发送 $written / ${layout.rowCount} 行），可能产生部分出纸",
            )
        }

        connection.writeChunkedBlocking(Pd01Protocol.finishSequence().mergeFrames(), shouldAbort = shouldAbort)
        return PrintOutcome(written, layout.rowCount)
    }

    /** 多帧拼接为单次写 */
    private fun List<ByteArray>.mergeFrames(): ByteArray {
        // Presizing from the summed sizes lets the frames be copied back to back in list order
        // with a single allocation.
        val total = sumOf { it.size }
        val buffer = ByteArray(total)
        var offset = 0
        for (frame in this) {
            frame.copyInto(buffer, offset)
            offset += frame.size
        }
        return buffer
    }
}
