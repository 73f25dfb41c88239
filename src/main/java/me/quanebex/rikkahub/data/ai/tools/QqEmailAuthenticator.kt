/*
 * Gives JavaMail a fixed account and authorization code whenever a session asks for password
 * authentication.
 */
package me.quanebex.rikkahub.data.ai.tools

import javax.mail.Authenticator
import javax.mail.PasswordAuthentication

class QqEmailAuthenticator(
    private val account: String,
    private val authCode: String
) : Authenticator() {
    override fun getPasswordAuthentication(): PasswordAuthentication {
        return PasswordAuthentication(account, authCode)
    }
}
