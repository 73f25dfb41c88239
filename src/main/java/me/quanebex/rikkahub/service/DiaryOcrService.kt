package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findModelById

/**
 * Private top-level values are file-scoped, so this does not clash with ChatService's TAG.
 */
private const val TAG = "DiaryOcrService"

/**
 * Reads the text in diary pictures through the OCR model of the settings.
 */
class DiaryOcrService(private val settingsStore: SettingsStore) {
    /** True when the settings name an OCR model that one of the providers lists. */
    fun isOcrModelConfigured(): Boolean {
        val settings = settingsStore.settingsFlow.value
        return settings.ocrModelId?.let { settings.findModelById(it) } != null
    }
}
