package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable

/**
 * The mail account the email tool sends from. Its password is kept by SecretKeyManager, not here.
 */
@Serializable
data class EmailConfig(
    val account: String = "",
    /** The SMTP server the mail goes through; SSL from the first byte when [smtpSsl]. */
    val smtpHost: String = "smtp.qq.com",
    val smtpPort: Int = 465,
    val smtpSsl: Boolean = true,
)
