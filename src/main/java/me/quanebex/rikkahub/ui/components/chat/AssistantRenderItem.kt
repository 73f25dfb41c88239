/*
 * Represents one renderable piece of an assistant message as a closed set of data-class variants.
 * Each variant is tied to its source MessageNode and carries the same three turn-position fields.
 * Because the set is sealed, an exhaustive `when` over AssistantRenderItem must handle every
 * variant, so adding a variant requires updating each such `when`.
 */
package me.quanebex.rikkahub.ui.components.chat

import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.core.data.model.MessageNode

sealed class AssistantRenderItem {

    /**
     * Every variant exposes the node it was built from, whatever payload it carries.
     */
    abstract val node: MessageNode

    /**
     * The two flags and totalInTurn are independent constructor values with no checks tying them
     * together, so whoever builds an item must set all three.
     */
    abstract val isFirstInTurn: Boolean

    abstract val isLastInTurn: Boolean

    abstract val totalInTurn: Int

    /**
     * The reasoning, text and audio variants wrap the message part itself, while the others hold
     * only a string id or path.
     */
    data class ReasoningItem(

        override val node: MessageNode,

        val part: UIMessagePart.Reasoning,

        override val isFirstInTurn: Boolean,

        override val isLastInTurn: Boolean,

        override val totalInTurn: Int,

    ) : AssistantRenderItem()

    data class PrintTaskItem(

        override val node: MessageNode,

        val taskId: String,

        override val isFirstInTurn: Boolean,

        override val isLastInTurn: Boolean,

        override val totalInTurn: Int,

    ) : AssistantRenderItem()

    data class TextItem(

        override val node: MessageNode,

        val part: UIMessagePart.Text,

        override val isFirstInTurn: Boolean,

        override val isLastInTurn: Boolean,

        override val totalInTurn: Int,

    ) : AssistantRenderItem()

    data class CameraCaptureImageItem(

        override val node: MessageNode,

        val imagePath: String,

        override val isFirstInTurn: Boolean,

        override val isLastInTurn: Boolean,

        override val totalInTurn: Int,

    ) : AssistantRenderItem()

    data class AudioItem(

        override val node: MessageNode,

        val part: UIMessagePart.Audio,

        override val isFirstInTurn: Boolean,

        override val isLastInTurn: Boolean,

        override val totalInTurn: Int,

    ) : AssistantRenderItem()

    data class RadioShareItem(
        override val node: MessageNode,
        val episodeId: String,
        override val isFirstInTurn: Boolean,
        override val isLastInTurn: Boolean,
        override val totalInTurn: Int,
    ) : AssistantRenderItem()

    data class BackgroundTaskItem(
        override val node: MessageNode,
        val taskId: String,
        override val isFirstInTurn: Boolean,
        override val isLastInTurn: Boolean,
        override val totalInTurn: Int,
    ) : AssistantRenderItem()

    /**
     * This variant carries no payload beyond the node and position values, so two hints built with
     * equal values compare equal as data classes.
     */
    data class InterruptedHintItem(

        override val node: MessageNode,

        override val isFirstInTurn: Boolean,

        override val isLastInTurn: Boolean,

        override val totalInTurn: Int,

    ) : AssistantRenderItem()
}
