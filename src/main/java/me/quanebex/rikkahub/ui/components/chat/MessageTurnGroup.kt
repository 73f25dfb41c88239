package me.quanebex.rikkahub.ui.components.chat

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.TokenUsage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.core.data.model.MessageNode

/**
 * Represents a group of consecutive MessageNodes that share the same MessageRole.
 */
data class MessageTurnGroup(
    val nodes: List<MessageNode>,
    val role: MessageRole,
) {
    /**
     * Both getters throw NoSuchElementException when nodes is empty.
     */
    val firstNode get() = nodes.first()
    val lastNode get() = nodes.last()

    /** Node with the most message versions; falls back to the last node */
    val nodeWithMostVersions: MessageNode get() =
        nodes.maxByOrNull { it.messages.size } ?: lastNode

    /** The version tag of the currently active version in this turn */
    val activeVersionTag: String? get() = firstNode.currentMessage.versionTag

/** Filter nodes to only show versions matching the active version tag */
    val filteredNodes: List<MessageNode> get() {
        // A null tag matches untagged messages, so the first node's versions decide which versions
        // every other node shows.
        val versionTag = activeVersionTag
        // Nodes with no messages are dropped, so the result can be shorter than nodes.
        return nodes.mapNotNull { node ->
            if (node.messages.isEmpty()) return@mapNotNull null
            if (node.currentMessage.versionTag == versionTag) return@mapNotNull node
            // Find the latest message matching the active version tag;
            // fall back to latest untagged message; otherwise clamp selection within bounds
            val matchingIndex = node.messages.indexOfLast { it.versionTag == versionTag }
            if (matchingIndex != -1) return@mapNotNull node.copy(selectIndex = matchingIndex)
            val untaggedIndex = node.messages.indexOfLast { it.versionTag == null }
            if (untaggedIndex != -1) return@mapNotNull node.copy(selectIndex = untaggedIndex)
            // The range is never empty here, because empty nodes were skipped above; coerceIn
            // would throw on an empty range.
            val safeIndex = node.selectIndex.coerceIn(node.messages.indices)
            if (safeIndex != node.selectIndex) node.copy(selectIndex = safeIndex) else node
        }
    }

    val allParts: List<UIMessagePart> get() = filteredNodes.flatMap { it.currentMessage.parts }

    /**
     * Null when no shown message has usage, rather than a usage of all zeros.
     */
    val combinedUsage get() = filteredNodes.mapNotNull { it.currentMessage.usage }
        .takeIf { it.isNotEmpty() }?.let { usages ->
            TokenUsage(
                promptTokens = usages.sumOf { it.promptTokens },
                completionTokens = usages.sumOf { it.completionTokens },
                cachedTokens = usages.sumOf { it.cachedTokens },
                totalTokens = usages.sumOf { it.totalTokens }
            )
        }

    /**
     * Likewise null, not 0, when no duration is recorded.
     */
    val combinedGenerationDurationMs get() = filteredNodes.mapNotNull { it.currentMessage.generationDurationMs }
        .takeIf { it.isNotEmpty() }?.sum()
}
