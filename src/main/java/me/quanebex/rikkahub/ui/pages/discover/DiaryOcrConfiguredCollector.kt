/*
 * Maps each Settings emission to a freshly computed OCR-configured flag and forwards that flag
 * downstream.
 */
package me.quanebex.rikkahub.ui.pages.discover

import kotlinx.coroutines.flow.FlowCollector
import me.quanebex.rikkahub.data.datastore.Settings

private class DiaryOcrConfiguredCollector(
    private val collector: FlowCollector<Boolean>,
    private val vm: DiaryVM
) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        // The emitted settings value is unused here; it only triggers the check.
        val hasConfig = vm.diaryOcrService.isOcrModelConfigured()
        collector.emit(hasConfig)
    }
}
