/*
 * Collects a flow of audio chunks into one byte stream and records the format and sample rate in
 * Ref holders shared with the caller.
 */
package me.quanebex.rikkahub.service

import java.io.ByteArrayOutputStream

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

import me.quanebex.tts.model.AudioChunk
import me.quanebex.tts.model.AudioFormat

class AudioChunkCollector(
    private val format: Ref.ObjectRef<AudioFormat?>,
    private val sampleRate: Ref.ObjectRef<Int?>,
    private val output: ByteArrayOutputStream
) : FlowCollector<AudioChunk> {

    override suspend fun emit(value: AudioChunk) {
        // Only the first non-null format and sample rate are kept, but every chunk's bytes are
        // appended in arrival order.
        if (format.element == null) {
            format.element = value.format
        }
        if (sampleRate.element == null) {
            sampleRate.element = value.sampleRate
        }
        output.write(value.data)
    }
}
