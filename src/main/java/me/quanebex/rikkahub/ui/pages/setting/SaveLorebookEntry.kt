package me.quanebex.rikkahub.ui.pages.setting

import android.util.Log
import androidx.compose.runtime.State
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.core.data.model.LorebookActivationType
import me.quanebex.rikkahub.core.data.model.LorebookEntry
import me.quanebex.rikkahub.data.ai.rag.EmbeddingService
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ToastType

/**
 * Handles embedding generation and state update for a saved lorebook entry.
 *
 * 1. If the entry is RAG type and has a non-blank prompt: generates an embedding vector via
 * [EmbeddingService], records the model used, and marks it as embedded.
 * 2. For non-RAG or blank-prompt entries: clears any existing embedding and marks as not embedded.
 * 3. Updates the lorebook's entry list via [updateLorebook] — replacing by ID when editing,
 * or appending when adding a new entry.
 */
internal suspend fun saveLorebookEntry(
    savedEntry: LorebookEntry,
    embeddingService: EmbeddingService,
    toaster: AppToasterState,
    isEditMode: Boolean,
    currentLorebook: Lorebook,
    settingsState: State<Settings>,
    vm: SettingVM,
    lorebook: Lorebook
) {
    // Only RAG entries with a non-blank prompt are embedded. All others lose any stored vector.
    val finalEntry = if (savedEntry.activationType == LorebookActivationType.RAG && savedEntry.prompt.isNotBlank()) {
        try {
            // Find the first assistant linked to this lorebook
            val linkedAssistant = settingsState.value.assistants.find {
                // The first matching assistant wins. If none match, agentId is null.
                it.enabledLorebookIds.contains(currentLorebook.id)
            }
            val agentId = linkedAssistant?.id?.toString()

            val embedResult = embeddingService.embedWithModelId(savedEntry.prompt, agentId)
            // Only the first returned vector is kept.
            savedEntry.copy(
                embedding = embedResult.embeddings.firstOrNull(),
                embedded = true,
                embeddingModelId = embedResult.modelId
            )
        } catch (e: Exception) {
            Log.w("LorebookDetail", "Failed to generate embedding", e)
            toaster.show("Failed to generate embedding: ${e.message}", type = ToastType.Error)
            // On failure the entry is still saved, keeping its old vector fields but flagged not
            // embedded.
            savedEntry.copy(embedded = false)
        }
    } else {
        savedEntry.copy(embedding = null, embedded = false, embeddingModelId = null)
    }

    if (isEditMode) {
        updateLorebook(
            vm, settingsState, lorebook,
            currentLorebook.copy(entries = currentLorebook.entries.map {
                // Replaces by id. If no id matches, the list is unchanged.
                if (it.id == finalEntry.id) finalEntry else it
            })
        )
    } else {
        // New entries are appended last, with no duplicate-id check.
        updateLorebook(
            vm, settingsState, lorebook,
            currentLorebook.copy(entries = currentLorebook.entries + finalEntry)
        )
    }
}
