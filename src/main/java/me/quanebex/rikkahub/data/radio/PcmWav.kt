package me.quanebex.rikkahub.data.radio

import java.io.ByteArrayOutputStream

/**
 * Concatenate mono PCM16 audio with fixed silence gaps between chunks.
 * [sampleRate] is the PCM sample rate (Hz). The gap is computed from the duration in milliseconds.
 */
fun concatPcmWithGaps(chunks: List<ByteArray>, sampleRate: Int, gapMs: Int): Pair<ByteArray, Long> {
    val kept = chunks.filter { it.isNotEmpty() }
    if (kept.isEmpty()) return ByteArray(0) to 0L
    val bytesPerSecond = sampleRate.toLong() * 2 // mono PCM16
    val gapBytes = (((gapMs.toLong() * bytesPerSecond) / 1000L / 2L) * 2L).toInt() // keep sample alignment
    val gap = if (gapBytes > 0) ByteArray(gapBytes) else null

    val total = kept.sumOf { it.size.toLong() } + (kept.size - 1).toLong() * (gap?.size ?: 0)
    val out = ByteArray(total.toInt())
    var pos = 0
    kept.forEachIndexed { i, c ->
        c.copyInto(out, pos); pos += c.size
        if (gap != null && i != kept.lastIndex) { gap.copyInto(out, pos); pos += gap.size }
    }
    return out to (pos.toLong() * 1000L / bytesPerSecond) // duration in ms
}

/**
 * Wrap mono PCM16 data with a 44-byte WAV header.
 */
fun wrapPcmInWav(pcm: ByteArray, sampleRate: Int): ByteArray {
    val byteRate = sampleRate * 16 / 8 // mono, 16-bit
    val dataSize = pcm.size
    val chunkSize = 36 + dataSize
    val header = ByteArrayOutputStream(44).use { out ->
        fun w(s: String) = out.write(s.toByteArray(Charsets.US_ASCII))
        fun u32(v: Int) = out.write(byteArrayOf((v and 0xff).toByte(), ((v shr 8) and 0xff).toByte(), ((v shr 16) and 0xff).toByte(), ((v shr 24) and 0xff).toByte()))
        fun u16(v: Short) = out.write(byteArrayOf((v.toInt() and 0xff).toByte(), ((v.toInt() shr 8) and 0xff).toByte()))
        w("RIFF"); u32(chunkSize); w("WAVE")
        w("fmt "); u32(16); u16(1); u16(1.toShort())
        u32(sampleRate); u32(byteRate); u16(2.toShort()); u16(16.toShort())
        w("data"); u32(dataSize)
        out.toByteArray()
    }
    return header + pcm
}

/** Audio source backup TTL: 3 days. */
const val RADIO_BACKUP_TTL_MS = 259_200_000L // 3 * 24 * 3600 * 1000

/** Orphan retention period: 1 day. */
const val RADIO_ORPHAN_RETENTION_MS = 86_400_000L
