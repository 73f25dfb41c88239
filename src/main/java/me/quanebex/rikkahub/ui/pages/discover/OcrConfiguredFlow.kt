package me.quanebex.rikkahub.ui.pages.discover

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import me.quanebex.rikkahub.data.datastore.Settings

/**
 * Maps each settings update to whether an OCR model is configured.
 */
class OcrConfiguredFlow(
    private val flow: Flow<Settings>,
    private val vm: DiaryVM,
) : Flow<Boolean> {
    /**
     * Each collection subscribes to the upstream settings flow anew; nothing is shared between
     * collectors.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(OcrConfiguredCollector(collector, vm))
    }
}
