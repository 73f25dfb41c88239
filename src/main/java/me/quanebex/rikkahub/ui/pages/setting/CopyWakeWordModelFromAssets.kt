/*
 * Copies the bundled wake word model into place, then refreshes the ready flag.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState

import me.quanebex.rikkahub.service.voice.WakeWordModelManager

internal suspend fun copyWakeWordModelFromAssets(
    context: WakeWordModelManager,
    modelReady: MutableState<Boolean>,
) {
    context.copyFromAssets()
    // Readiness is queried after the copy rather than assumed.
    modelReady.value = context.isModelReady()
}
