package me.quanebex.ai.provider

import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

/**
 * A model a provider serves. [modelId] is the provider's name for it, [id] the app's own key.
 */
@Serializable
data class Model(
    val modelId: String = "",
    val id: Uuid = Uuid.random(),
)
