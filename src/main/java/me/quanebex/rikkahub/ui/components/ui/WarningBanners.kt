/*
 * Warnings at the top of the home and discover lists when the app cannot chat yet: a card when no
 * provider is set up, leading to the provider settings, and a one-line banner when no default chat
 * model is chosen, leading to the model settings. The callers decide which one to show.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.ui.theme.AppShapes

/**
 * The whole card is one click target. A tap calls navigate(Screen.SettingProvider) with default
 * options. The card fills the width inside 16dp side margins.
 */
@Composable
fun ProviderConfigWarningCard(navController: NavHostController) {
    Surface(
        onClick = { navController.navigate(Screen.SettingProvider) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        shape = AppShapes.cardLarge,
        color = MaterialTheme.colorScheme.errorContainer,
    ) {
        // The 24dp icon keeps its size and the column beside it takes the rest of the row.
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The icon has a null contentDescription because the texts beside it carry the
            // warning.
            Icon(
                imageVector = Icons.Rounded.Warning,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.error,
            )
            // The title and the description stack 4dp apart.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The title uses the error colour in semibold, above a smaller description in
                // onErrorContainer, so the title reads first.
                Text(
                    text = stringResource(R.string.setting_page_config_api_title),
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = stringResource(R.string.setting_page_config_api_desc),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onErrorContainer,
                )
            }
        }
    }
}

/**
 * This is the shorter counterpart of the card above. It uses a smaller shape, 12dp inner padding
 * and no description, and a tap goes to Screen.SettingModel.
 */
@Composable
fun ChatModelWarningBanner(navController: NavHostController) {
    // Like the card, the whole banner is the click target and fills the width inside 16dp side
    // margins.
    Surface(
        onClick = { navController.navigate(Screen.SettingModel) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        shape = AppShapes.listItemSmall,
        color = MaterialTheme.colorScheme.errorContainer,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The icon matches the card's icon in size and tint, so both warnings look alike.
            Icon(
                imageVector = Icons.Rounded.Warning,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.error,
            )
            // No maxLines is set, so a long translation wraps onto more lines instead of being cut
            // off.
            Text(
                text = stringResource(R.string.warning_no_default_chat_model),
                color = MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
