/*
 * Returns a copy of the settings with dangling references removed, paired with counts of each kind
 * removed. Assistants are checked first, then favorite models are checked against every provider's
 * models, and one cleanup value gathers the counts.
 */
package me.quanebex.rikkahub.data.datastore

import me.quanebex.rikkahub.core.data.model.AssistantSearchMode
import me.quanebex.rikkahub.data.sync.BackupCleanupResult

fun Settings.sanitize(): Pair<Settings, BackupCleanupResult> {
    var cleanup = BackupCleanupResult()

    val sanitizedAssistants = assistants.map { assistant ->
        var updatedAssistant = assistant

        val searchMode = updatedAssistant.searchMode
        if (searchMode is AssistantSearchMode.Provider) {
            // An out-of-range index, such as 2 with two search services, switches search off.
            if (searchMode.index !in searchServices.indices) {
                updatedAssistant = updatedAssistant.copy(
                    searchMode = AssistantSearchMode.Off
                )
                cleanup = cleanup.copy(
                    invalidSearchModeCount = cleanup.invalidSearchModeCount + 1
                )
            }
        }

        // Tag ids missing from assistantTags are dropped, and their number is added to the count.
        val validTagIds = assistantTags.map { it.id }.toSet()
        val filteredTags = updatedAssistant.tags.filter { it in validTagIds }
        if (filteredTags.size != updatedAssistant.tags.size) {
            cleanup = cleanup.copy(
                orphanedTagReferences = cleanup.orphanedTagReferences + (updatedAssistant.tags.size - filteredTags.size)
            )
            updatedAssistant = updatedAssistant.copy(tags = filteredTags)
        }

        updatedAssistant
    }

    // Favorites that match no provider's model are dropped and counted.
    val validModelIds = providers.flatMap { provider -> provider.models.map { it.id } }.toSet()
    val filteredFavorites = favoriteModels.filter { it in validModelIds }
    if (filteredFavorites.size != favoriteModels.size) {
        cleanup = cleanup.copy(
            orphanedModelReferences = cleanup.orphanedModelReferences + (favoriteModels.size - filteredFavorites.size)
        )
    }

    // Only assistants and favoriteModels change, and other settings fields keep their values.
    return copy(
        assistants = sanitizedAssistants,
        favoriteModels = filteredFavorites
    ) to cleanup
}
