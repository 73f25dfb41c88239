/*
 * Decodes one raw PD01 notification frame into its command byte and the payload that follows byte
 * 3.
 */
package me.quanebex.rikkahub.data.print

/** PD01 设备上报的通知帧：2 字节帧头 + command + 1 字节（跳过）+ payload */
data class Pd01Notification(val command: Int, val payload: ByteArray) {

    companion object {
        private const val HEADER0: Int = 0x51
        private const val HEADER1: Int = 0x78
        const val CMD_PRINT_COMPLETE = 0xAE

        /** 解析单条通知帧；帧头或长度不对时返回 null（不抛异常） */
        fun parse(data: ByteArray): Pd01Notification? {
            if (data.size < 4) return null
            if (data[0].toInt() and 0xFF != HEADER0) return null
            if (data[1].toInt() and 0xFF != HEADER1) return null
            // Masking with 0xFF reads the byte unsigned, so 0xAE matches CMD_PRINT_COMPLETE
            // instead of a negative value.
            val command = data[2].toInt() and 0xFF
            // A frame of exactly 4 bytes yields an empty payload.
            return Pd01Notification(command, data.copyOfRange(4, data.size))
        }
    }
}
