package me.quanebex.rikkahub.service.voice

import java.io.RandomAccessFile

/** Size of the WAV header [writeWavHeader] writes. */
internal const val WAV_HEADER_SIZE = 44

/**
 * Writes the 44-byte header of a 16-bit mono PCM WAV file at the start of [file], for
 * [dataLength] bytes of samples at [sampleRate]. Fields are little-endian.
 */
internal fun writeWavHeader(file: RandomAccessFile, dataLength: Int, sampleRate: Int) {
    fun int(value: Int) = file.writeInt(Integer.reverseBytes(value))
    fun short(value: Int) = file.writeShort(java.lang.Short.reverseBytes(value.toShort()).toInt())
    file.seek(0)
    file.writeBytes("RIFF")
    int(36 + dataLength)
    file.writeBytes("WAVEfmt ")
    int(16)
    short(1)
    short(1)
    int(sampleRate)
    int(sampleRate * 2)
    short(2)
    short(16)
    file.writeBytes("data")
    int(dataLength)
}
