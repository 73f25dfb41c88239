/*
 * A serializable operation record holding an op string, with an optional memory id and optional
 * content.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import kotlinx.serialization.Serializable

@Serializable
data class AssistantMemoryOp(
    val op: String,
    val id: Int? = null,
    val content: String? = null
)
