/*
 * Downloads the wake word model, then sets the ready flag from the manager's own check.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.MutableState

import me.quanebex.rikkahub.service.voice.WakeWordModelManager

internal suspend fun downloadWakeWordModel(context: WakeWordModelManager, modelReady: MutableState<Boolean>) {
    context.downloadModel()
    modelReady.value = context.isModelReady()
}
