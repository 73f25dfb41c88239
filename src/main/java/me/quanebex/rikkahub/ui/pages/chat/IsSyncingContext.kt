/*
 * Reports whether the current conversation id is among the synced ones.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.uuid.Uuid

internal fun isSyncingContext(
    currentConversationId: Uuid,
    syncedConversationIds: Set<Uuid>,
): Boolean {
    return currentConversationId in syncedConversationIds
}
