/*
 * Ignores the Settings content and, on each update, asks the OCR service again and emits whether a
 * model is configured.
 */
package me.quanebex.rikkahub.ui.pages.discover

import kotlinx.coroutines.flow.FlowCollector

import me.quanebex.rikkahub.data.datastore.Settings

class OcrConfiguredCollector(
    private val collector: FlowCollector<Boolean>,
    private val vm: DiaryVM,
) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        collector.emit(vm.diaryOcrService.isOcrModelConfigured())
    }
}
