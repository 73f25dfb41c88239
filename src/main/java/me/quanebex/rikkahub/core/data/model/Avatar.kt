package me.quanebex.rikkahub.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What an assistant, the user or a lorebook shows as its picture. Stored as JSON with a "type"
 * field naming the kind.
 */
@Serializable
sealed class Avatar {
    /** No picture chosen: screens draw their own placeholder. */
    @Serializable
    @SerialName("dummy")
    data object Dummy : Avatar()

    @Serializable
    @SerialName("emoji")
    data class Emoji(val content: String) : Avatar()

    /** A picture loaded from [url] (a file, content or web address). */
    @Serializable
    @SerialName("image")
    data class Image(val url: String) : Avatar()

    /** A drawable that ships with the app. */
    @Serializable
    @SerialName("resource")
    data class Resource(val id: Int) : Avatar()
}
