package me.quanebex.rikkahub.data.radio

import java.security.MessageDigest

/**
 * Pure helpers for episode edit safety rules.
 * - Content may only be modified in DRAFT
 */
object RadioEpisodeRules {
    fun canModifyContent(status: String): Boolean = status == "DRAFT"

    /** Title may be adjusted in any status */
    fun canModifyTitle(status: String): Boolean = true

    /** Visibility can only be changed once PUBLISHED */
    fun canModifyVisibility(status: String): Boolean = status == "PUBLISHED"

    /** null = invalid input */
    fun normalizeVisibility(input: String?): String? = when (input?.trim()?.uppercase()) {
        "PUBLIC" -> "PUBLIC"
        "PRIVATE" -> "PRIVATE"
        else -> null
    }

    /**
     * Audience filter: null viewerAgentId = neutral observer sees everything;
     * PRIVATE episodes only visible to their own creatorAgentId;
     * all other episodes visible to anyone.
     */
    fun isVisibleToAgent(
        visibility: String,
        creatorAgentId: String,
        viewerAgentId: String?,
    ): Boolean = when {
        viewerAgentId == null -> true
        visibility != "PRIVATE" -> true
        else -> creatorAgentId == viewerAgentId
    }

    /**
     * Resolve a creator name (trimmed, case-insensitive) to the distinct matching creator ids.
     */
    fun resolveCreatorIdsByName(
        name: String?,
        creators: List<Pair<String, String>>, // (creatorAgentId, creatorAgentName)
    ): List<String> {
        val needle = name?.trim()?.lowercase().orEmpty()
        if (needle.isEmpty()) return emptyList()
        return creators
            .filter { (_, n) -> n.trim().lowercase() == needle }
            .map { it.first }
            .distinct()
    }

    /** Hex digest of the content */
    fun contentHash(content: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(content.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
