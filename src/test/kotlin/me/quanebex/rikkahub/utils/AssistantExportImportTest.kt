/*
 * Round-trips an assistant through AssistantExportImport: export to bundle bytes, write them to a
 * cache file, parse them from a file Uri, finalize, and compare with the original. A second test
 * checks that a bundle without an assistant parses to an Error. Koin is started with just the
 * SettingsStore so the export and import code can fetch it. tearDown stops Koin and cancels the
 * store's scope after each test.
 */
package me.quanebex.rikkahub.utils

import android.app.Application
import org.robolectric.annotation.Config
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.AssistantSearchMode
import me.quanebex.rikkahub.core.data.model.Avatar
import me.quanebex.rikkahub.core.data.model.LocalToolOption
import me.quanebex.rikkahub.core.data.model.Lorebook
import me.quanebex.rikkahub.core.data.model.LorebookActivationType
import me.quanebex.rikkahub.core.data.model.LorebookEntry
import me.quanebex.rikkahub.data.datastore.SettingsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AssistantExportImportTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * There is one scope per test instance, shared by the store and cancelled in tearDown.
     */
    private val scope = AppScope()

    @After
    fun tearDown() = runBlocking {
        stopKoin()
        scope.coroutineContext[Job]!!.cancelAndJoin()
    }

    @Test
    fun anExportedAssistantImportsBackEqual() = runBlocking {
        val store = SettingsStore(context, scope)
        // Only the store is defined, so any other Koin lookup the export code made would fail.
        startKoin { modules(module { single { store } }) }
        val book = Lorebook(name = "Town", entries = listOf(LorebookEntry(name = "Mayor", prompt = "The mayor is a cat.", activationType = LorebookActivationType.RAG)))
        val assistant = Assistant(
            name = "Mia",
            avatar = Avatar.Emoji("🐱"),
            systemPrompt = "You are Mia.",
            masterMemoryContent = "Likes tea.",
            localTools = listOf(LocalToolOption.TimeSense, LocalToolOption.EmailService),
            searchMode = AssistantSearchMode.Provider(0),
            enabledLorebookIds = setOf(book.id),
        )
        store.update { it.copy(lorebooks = listOf(book)) }
        // Waits until the flow shows the lorebook, so the export runs against settings that hold
        // it.
        store.settingsFlow.first { it.lorebooks.isNotEmpty() }

        val bytes = AssistantExportImport.exportToEvoliaBundle(assistant, context, includeMemories = true, includeLorebooks = true)
        // The file takes its suggested name with the "evolia" extension.
        val file = File(context.cacheDir, AssistantExportImport.getSuggestedFileName(assistant, "evolia")).apply { writeBytes(bytes) }
        val result = AssistantExportImport.parseImport(Uri.fromFile(file), context)

        // A bundle carrying memories or lorebooks parses to Configurable, so the caller chooses
        // what to import.
        assertTrue(result is AssistantExportImport.ImportResult.Configurable)
        result as AssistantExportImport.ImportResult.Configurable
        assertTrue(result.hasMemories && result.hasLorebooks)
        // finalizeEvoliaImport needs exportV1, which a Configurable result from an evolia bundle
        // holds.
        val imported = AssistantExportImport.finalizeEvoliaImport(result.exportV1!!, context, importMemories = true, importLorebooks = true)
        // The assistant must compare equal after clearMissingModels. This covers avatar, prompt,
        // memory, tools, search mode and lorebook ids.
        assertEquals(assistant, AssistantExportImport.clearMissingModels(imported))
    }

    @Test
    fun aBundleWithoutItsAssistantIsRefused() = runBlocking {
        // The JSON names the format and version but has no assistant, and parsing must return
        // Error rather than throw.
        val file = File(context.cacheDir, "broken.evolia").apply { writeText("""{"format":"evolia","version":1}""") }
        assertTrue(AssistantExportImport.parseImport(Uri.fromFile(file), context) is AssistantExportImport.ImportResult.Error)
    }
}
