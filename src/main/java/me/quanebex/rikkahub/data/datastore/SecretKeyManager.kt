package me.quanebex.rikkahub.data.datastore

import android.content.Context

/**
 * Keeps secrets out of the settings JSON (which backups and exports copy), in the app's private
 * preferences.
 */
class SecretKeyManager(context: Context) {
    private val prefs = context.getSharedPreferences("secret_keys", Context.MODE_PRIVATE)

    fun getEmailPassword(default: String = ""): String = prefs.getString(KEY_EMAIL_PASSWORD, default) ?: default

    fun setEmailPassword(value: String) {
        prefs.edit().putString(KEY_EMAIL_PASSWORD, value).apply()
    }

    private companion object {
        const val KEY_EMAIL_PASSWORD = "email_password"
    }
}
