/*
 * Turns radio audio task payloads and results into strings and back, using the shared jsonInstant
 * configuration and each class's generated serializer.
 */
package me.quanebex.rikkahub.data.backgroundtask

import me.quanebex.rikkahub.common.jsonInstant

/**
 * Serialization codec for [RadioAudioTaskPayload] and [RadioAudioTaskResult].
 *
 * Provides typed encode/decode helpers so callers don't manipulate raw JSON
 * strings directly.
 *
 * On decode failure, returns null rather than throwing.
 */
object RadioAudioTaskCodec {

    // ── Payload ──────────────────────────────────────────────────────────────────────────────

    fun encodePayload(payload: RadioAudioTaskPayload): String = jsonInstant.encodeToString(
        RadioAudioTaskPayload.serializer(),
        payload,
    )

    /**
     * A payload missing episodeId or contentHash has no default to fall back on, so decoding fails
     * and the caller gets null instead of an exception.
     */
    fun decodePayload(json: String): RadioAudioTaskPayload? = runCatching {
        jsonInstant.decodeFromString(RadioAudioTaskPayload.serializer(), json)
    }.getOrNull()

    // ── Result ───────────────────────────────────────────────────────────────────────────────

    fun encodeResult(result: RadioAudioTaskResult): String = jsonInstant.encodeToString(
        RadioAudioTaskResult.serializer(),
        result,
    )

    /**
     * Mirrors decodePayload, so a null here can mean either malformed JSON or JSON that does not
     * fit the result's shape.
     */
    fun decodeResult(json: String): RadioAudioTaskResult? = runCatching {
        jsonInstant.decodeFromString(RadioAudioTaskResult.serializer(), json)
    }.getOrNull()
}
