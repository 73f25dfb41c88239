/*
 * Serializable enum of four retrieval modes, which kotlinx.serialization encodes by constant name
 * by default.
 */
package me.quanebex.rikkahub.core.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class MemoryRetrievalMode { OFF, SEMANTIC, KEYWORD, HYBRID }
