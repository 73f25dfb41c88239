/*
 * Puts a conversation id and a timestamp into a Pair unchanged.
 */
package me.quanebex.rikkahub.service.voice

import kotlin.uuid.Uuid

private class TranscriptPairLambda : Function2<Uuid, Long, Pair<Uuid, Long>> {
    override fun invoke(conversationId: Uuid, ts: Long): Pair<Uuid, Long> = conversationId to ts
}
