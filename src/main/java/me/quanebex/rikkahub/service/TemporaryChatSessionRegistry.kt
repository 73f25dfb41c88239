/*
 * Keeps temporary chat sessions in memory by session id, plus a separate set of ids whose teardown
 * has begun. A session is created, may then be marked as destroying, and is finally removed, which
 * clears both collections. Both are concurrent collections, so calls may come from any thread.
 */
package me.quanebex.rikkahub.service

import java.util.concurrent.ConcurrentHashMap
import kotlin.uuid.Uuid

class TemporaryChatSessionRegistry {
    data class TemporaryChatSession(
        val sessionId: Uuid,
        val assistantId: Uuid,
        val createdAt: Long,
    )

    private val sessions = ConcurrentHashMap<Uuid, TemporaryChatSession>()
    private val destroying: ConcurrentHashMap.KeySetView<Uuid, Boolean> = ConcurrentHashMap.newKeySet()

    fun create(sessionId: Uuid, assistantId: Uuid, createdAt: Long = System.currentTimeMillis()) {
        sessions[sessionId] = TemporaryChatSession(
            sessionId = sessionId,
            assistantId = assistantId,
            createdAt = createdAt,
        )
        /**
         * Re-creating an id clears any destroying mark left over from an earlier session with that
         * id.
         */
        destroying.remove(sessionId)
    }

    fun get(id: Uuid): TemporaryChatSession? = sessions[id]

    fun isTemporary(id: Uuid): Boolean = sessions.containsKey(id)

    fun isDestroying(id: Uuid): Boolean = id in destroying

    fun markDestroying(id: Uuid) {
        if (sessions.containsKey(id)) {
            destroying.add(id)
        }
    }

    fun remove(id: Uuid): TemporaryChatSession? {
        destroying.remove(id)
        return sessions.remove(id)
    }

    fun activeSessionIds(): Set<Uuid> = sessions.keys.toSet()
}
