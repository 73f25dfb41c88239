package me.quanebex.ai.provider

import kotlin.uuid.Uuid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A configured provider and the models the user added to it.
 */
@Serializable
sealed class ProviderSetting {
    abstract val id: Uuid
    abstract val models: List<Model>

    /**
     * Any server that speaks the OpenAI API under [baseUrl] (for example `https://api.openai.com/v1`).
     * [useResponseApi] sends chats to `/responses` instead of `/chat/completions`.
     */
    @Serializable
    @SerialName("openai")
    data class OpenAI(
        override val id: Uuid = Uuid.random(),
        override val models: List<Model> = emptyList(),
        val apiKey: String = "",
        val baseUrl: String = "https://api.openai.com/v1",
        val useResponseApi: Boolean = false,
    ) : ProviderSetting()
}
