/*
 * Checks whether a UUID equals the conversation id given at construction.
 */
package me.quanebex.rikkahub.service.voice

import kotlin.uuid.Uuid

private class ConversationIdMatcher(
    private val convId: Uuid,
) {
    suspend fun matches(value: Uuid): Boolean = value == convId
}
