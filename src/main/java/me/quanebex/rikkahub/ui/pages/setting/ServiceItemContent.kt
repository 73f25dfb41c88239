/*
 * Composable content for one saved search-service row, invoked with a shape. It renders
 * SearchServiceItemContent with the service and the haptics. It also passes an edit action that
 * writes the service into the editing state, and a drag handle built from the reorderable item
 * scope.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Shape

import me.quanebex.rikkahub.ui.hooks.PremiumHaptics
import me.quanebex.search.SearchServiceOptions

import sh.calvin.reorderable.ReorderableCollectionItemScope

internal class ServiceItemContent(
    private val service: SearchServiceOptions,
    private val haptics: PremiumHaptics,
    private val editingServiceState: MutableState<SearchServiceOptions?>,
    private val scope: ReorderableCollectionItemScope,
) : @Composable (Shape) -> Unit {
    @Composable
    override fun invoke(shape: Shape) {
        SearchServiceItemContent(
            service = service,
            haptics = haptics,
            onEdit = remember(service) {
                val service = service
                val editingServiceState = editingServiceState
                EditServiceClick(service, editingServiceState)
            },
            dragHandle = { ServiceItemHandle(scope, haptics).invoke() }
        )
    }
}
