/*
 * Serializable envelope around one Lorebook; when not given, version defaults to 1 and format to
 * "evolia".
 */
package me.quanebex.rikkahub.core.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LorebookExport(
    val version: Int = 1,
    val format: String = "evolia",
    val lorebook: Lorebook,
)
