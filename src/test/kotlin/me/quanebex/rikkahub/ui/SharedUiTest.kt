/*
 * Three Compose tests under Robolectric, each setting its content straight into a bare
 * ComponentActivity. The first checks that a settings row opens its typed route and that the back
 * button returns. The second checks that a switch on the context management page writes its change
 * back through onUpdate. The third checks that swiping a row away removes it and shows a toast
 * whose Undo restores it. Each test keeps its state (the assistant, the row list, the toaster)
 * outside the composition, so it can assert on that state after interacting with the UI.
 */
package me.quanebex.rikkahub.ui

import android.app.Application
import org.robolectric.annotation.Config
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.ui.AppToaster
import me.quanebex.rikkahub.ui.components.ui.AppToasterState
import me.quanebex.rikkahub.ui.components.ui.ItemPosition
import me.quanebex.rikkahub.ui.components.ui.PhysicsSwipeToDelete
import me.quanebex.rikkahub.ui.components.ui.ToastAction
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.pages.assistant.detail.AssistantContextManagementSubPage
import me.quanebex.rikkahub.ui.pages.setting.SettingNotificationPage
import me.quanebex.rikkahub.ui.theme.RikkahubTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedUiTest {
    /**
     * The rule launches a plain ComponentActivity, so each test supplies the whole UI itself
     * through setContent.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun settingsRowNavigatesToItsTypedRouteAndBackButtonReturns() {
        rule.setContent {
            // The controller is remembered inside the composition and handed down through
            // LocalNavController, so the pages in the graph can navigate with it.
            val navController = rememberNavController()
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(LocalNavController provides navController) {
                    // The graph mixes a string route, the start page, with a typed Screen route.
                    // The row's click must therefore resolve to the typed destination for the
                    // ringtone text to appear.
                    NavHost(navController, startDestination = "notification") {
                        composable("notification") { SettingNotificationPage() }
                        composable<Screen.SettingCallRingtone> {
                            Text("ringtone page")
                            BackButton()
                        }
                    }
                }
            }
        }
        // The row may lie below the fold of the scrollable page, and performScrollToNode fails if
        // no matching child exists.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Call ringtone"))
        rule.onNodeWithText("Call ringtone").performClick()
        rule.onNodeWithText("ringtone page").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        // Scrolling to the row again fails unless the back press has brought the notification page
        // back.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Call ringtone"))
    }

    @Test
    fun hapticSwitchInASettingsGroupUpdatesTheAssistant() {
        // The state is created outside setContent so the test can read it at the end. onUpdate
        // writes to it, which recomposes the page with the new assistant. It starts as true so the
        // first click must turn the switch off.
        var assistant by mutableStateOf(Assistant(includeUserProfile = true))
        rule.setContent {
            RikkahubTheme(darkTheme = true) {
                AssistantContextManagementSubPage(
                    assistant = assistant,
                    onUpdate = { assistant = it },
                    onNavigateToLorebooks = {},
                    onNavigateToModels = {},
                )
            }
        }
        // The first toggleable node on the page is taken to be the includeUserProfile switch, and
        // the final assertFalse checks that it was.
        val switch = rule.onAllNodes(isToggleable()).onFirst()
        switch.assertIsOn()
        switch.performClick()
        switch.assertIsOff()
        assertFalse(assistant.includeUserProfile)
    }

    @Test
    fun swipingARowAwayDeletesItAndTheToastUndoBringsItBack() {
        // The toaster lives outside the composition so the onDelete lambdas can call show on it.
        val toaster = AppToasterState()
        val rows = mutableStateListOf("first", "second")
        rule.setContent {
            RikkahubTheme(darkTheme = false) {
                Column {
                    // Iterating over a copy reads the state list, so any removal recomposes the
                    // column. Each row captures its own index: deleting "first" at index 0 and
                    // then undoing calls add(0, "first"), which restores ["first", "second"].
                    rows.toList().forEachIndexed { index, row ->
                        PhysicsSwipeToDelete(
                            modifier = Modifier.fillMaxWidth().height(56.dp).testTag(row),
                            onDelete = {
                                rows.remove(row)
                                toaster.show("Deleted $row", action = ToastAction("Undo") { rows.add(index, row) })
                            },
                            position = if (index == 0) ItemPosition.FIRST else ItemPosition.LAST,
                        ) { Text(row) }
                    }
                    // The toaster is drawn after the rows in the same column, so the toast and its
                    // Undo action are part of the tested tree.
                    AppToaster(toaster)
                }
            }
        }
        // The swipe runs across the row tagged "first", which was tagged with its own text.
        rule.onNodeWithTag("first").performTouchInput { swipeLeft() }
        rule.onNodeWithText("Deleted first").assertExists()
        assertEquals(listOf("second"), rows.toList())
        rule.onNodeWithText("Undo").performClick()
        assertEquals(listOf("first", "second"), rows.toList())
        // Taking the Undo action also removes the toast.
        rule.onNodeWithText("Deleted first").assertDoesNotExist()
    }
}
