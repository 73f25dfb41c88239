/*
 * Checks the settings DataStore across restarts. Each store opens on its own scope, is used, and
 * then has that scope cancelled and joined so the next store can open the same file. One test
 * writes settings and reads them back through a second store. Another seeds an old assistants list
 * straight into the preferences file and checks the migration that runs on load. The third
 * exercises the model lookups on plain Settings values.
 */
package me.quanebex.rikkahub.data.datastore

import android.app.Application
import org.robolectric.annotation.Config
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.model.LocalToolOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.uuid.Uuid

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsStoreTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /** Opens the store, hands it to [block], then stops it so the next store may open the file. */
    private fun <T> withStore(block: suspend (SettingsStore) -> T): T = runBlocking {
        // A fresh scope for each store. Cancelling its job in finally releases the file even when
        // block throws or times out.
        val scope = AppScope()
        try {
            withTimeout(10_000) { block(SettingsStore(context, scope)) }
        } finally {
            scope.coroutineContext[kotlinx.coroutines.Job]!!.cancelAndJoin()
        }
    }

    /**
     * Suspends until the store emits its first loaded value, meaning one whose init flag is false.
     */
    private suspend fun SettingsStore.loaded() = settingsFlow.first { !it.init }

    @Test
    fun settingsWrittenThroughTheStoreComeBackAfterARestart() {
        val model = Model(modelId = "gpt-test")
        val agent = Assistant(name = "Mia", localTools = listOf(LocalToolOption.PeekUser), voiceProviderId = Uuid.random())
        // The written value is the first emission with the wake word on. It must also carry the
        // provider and the assistant for the comparison below to hold.
        val written = withStore { store ->
            store.update { it.copy(providers = listOf(ProviderSetting.OpenAI(models = listOf(model))), chatModelId = model.id) }
            store.update { it.copy(assistants = it.assistants + agent, assistantId = agent.id, enableWakeWord = true) }
            store.settingsFlow.first { it.enableWakeWord }
        }
        // The second store waits for both the loaded state and the wake word, so it compares
        // against the persisted value rather than a default.
        val read = withStore { it.settingsFlow.first { s -> !s.init && s.enableWakeWord } }
        // Only the init flag may differ between the two values; every other field must survive the
        // restart.
        assertEquals(written.copy(init = false), read)
        assertEquals(agent, read.getCurrentAssistant())
    }

    @Test
    fun versionFourMigrationGivesTimeSenseToMainAssistantsOnly() {
        val main = Assistant(name = "main", isMain = true)
        val other = Assistant(name = "other")
        runBlocking {
            // An old store: assistants written before versions were kept.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            // A plain DataStore on the same file name writes just the assistants key, so the store
            // below finds this key and no version.
            val old = PreferenceDataStoreFactory.create(scope = scope) { context.preferencesDataStoreFile("settings") }
            old.edit { it[SettingsStore.ASSISTANTS] = me.quanebex.rikkahub.common.jsonInstant.encodeToString(listOf(main, other)) }
            // Cancelled and joined before the store opens, because DataStore allows only one
            // active instance per file.
            scope.coroutineContext[kotlinx.coroutines.Job]!!.cancelAndJoin()
        }
        val assistants = withStore { it.loaded().assistants }
        // The main assistant gains exactly TimeSense, while the other assistant's list stays
        // empty.
        assertEquals(listOf(LocalToolOption.TimeSense), assistants.first { it.id == main.id }.localTools)
        assertEquals(emptyList<LocalToolOption>(), assistants.first { it.id == other.id }.localTools)
    }

    @Test
    fun modelLookupsFollowTheConfiguredProviders() {
        val fresh = Settings()
        assertTrue(fresh.isNotConfigured())
        assertNull(fresh.findModelById(fresh.chatModelId))
        assertNull(fresh.getCurrentChatModel())

        val global = Model(modelId = "global")
        val own = Model(modelId = "own")
        val provider = ProviderSetting.OpenAI(models = listOf(global, own))
        // Setting a provider that holds the chosen model is what turns isNotConfigured to false.
        val configured = fresh.copy(providers = listOf(provider), chatModelId = global.id)
        assertFalse(configured.isNotConfigured())
        assertEquals(global, configured.findModelById(global.id))
        assertEquals(global, configured.getCurrentChatModel())
        // findProvider returns the provider whose model list contains the model.
        assertEquals(provider, own.findProvider(configured.providers))

        // The current assistant's own model wins over the global one.
        val withOwn = configured.copy(assistants = configured.assistants.map { it.copy(chatModelId = own.id) })
        assertEquals(own, withOwn.getCurrentChatModel())
    }
}
