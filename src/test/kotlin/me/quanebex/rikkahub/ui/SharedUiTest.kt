package me.quanebex.rikkahub.ui

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.pages.setting.SettingNotificationPage
import me.quanebex.rikkahub.ui.theme.RikkahubTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedUiTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun settingsRowNavigatesToItsTypedRouteAndBackButtonReturns() {
        rule.setContent {
            val navController = rememberNavController()
            RikkahubTheme(darkTheme = false) {
                CompositionLocalProvider(LocalNavController provides navController) {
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
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Call ringtone"))
        rule.onNodeWithText("Call ringtone").performClick()
        rule.onNodeWithText("ringtone page").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Call ringtone"))
    }
}
