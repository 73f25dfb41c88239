package me.quanebex.rikkahub.ui.pages.home

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.di.viewModelModuleAssistant
import me.quanebex.rikkahub.di.viewModelModuleChat
import me.quanebex.rikkahub.di.viewModelModuleSetting
import me.quanebex.rikkahub.ui.pages.PageHost
import me.quanebex.rikkahub.ui.pages.koinGet
import me.quanebex.rikkahub.ui.pages.startPageKoin
import me.quanebex.rikkahub.ui.pages.stopPageKoin
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun start() = startPageKoin(viewModelModuleAssistant, viewModelModuleChat, viewModelModuleSetting, module { single<Json> { jsonInstant } })

    @After
    fun stop() = stopPageKoin()

    @Test
    fun homeListsTheAssistantsAndSwitchesTabs() {
        val store = koinGet<SettingsStore>()
        runBlocking {
            store.settingsFlow.first { !it.init }
            store.update { it.copy(assistants = it.assistants + Assistant(name = "Mia")) }
        }
        rule.setContent { PageHost { HomePage() } }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Mia")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Discover").assertDoesNotExist()

        rule.onNodeWithText("发现").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Discover")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("我").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Settings")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Mia").assertDoesNotExist()
    }
}
