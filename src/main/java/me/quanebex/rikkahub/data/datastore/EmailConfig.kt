package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable

/**
 * The mail account the email tool sends from. Its password is kept by SecretKeyManager, not here.
 */
@Serializable
data class EmailConfig(
    val account: String = "",
)
