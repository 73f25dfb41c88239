/*
 * The menu: a greeting for the time of day, then the entries to the favorites and to image
 * generation.
 */
package me.quanebex.rikkahub.ui.pages.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.time.LocalTime
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.theme.AppShapes

@Composable
fun MenuPage() {
    val navController = LocalNavController.current
    val greeting = when (LocalTime.now().hour) {
        in 5..11 -> R.string.menu_page_morning_greeting
        in 12..17 -> R.string.menu_page_afternoon_greeting
        in 18..22 -> R.string.menu_page_evening_greeting
        else -> R.string.menu_page_night_greeting
    }
    Scaffold { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(greeting), style = MaterialTheme.typography.headlineMedium, modifier = Modifier.padding(vertical = 24.dp))
            MenuEntry(stringResource(R.string.menu_page_favorites)) { navController.navigate(Screen.Favorites) }
            MenuEntry(stringResource(R.string.menu_page_image_generation)) { navController.navigate(Screen.ImageGen) }
        }
    }
}

@Composable
private fun MenuEntry(title: String, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = AppShapes.cardLarge,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Text(title, modifier = Modifier.padding(20.dp), style = MaterialTheme.typography.titleMedium)
    }
}
