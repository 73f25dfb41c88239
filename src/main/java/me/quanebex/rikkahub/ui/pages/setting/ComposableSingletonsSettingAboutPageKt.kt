/*
 * Holds prebuilt composable lambdas for the about page. A title text and a back button are placed
 * into a top app bar's title and navigation slots. A separate padded label shows the fixed version
 * badge text in tertiary-container colors. Callers reuse these fields instead of building new
 * lambdas.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

/**
 * None of these lambdas take parameters or capture outside values, so a single instance of each
 * serves every composition.
 */
internal object `ComposableSingletons$SettingAboutPageKt` {
    // Title of the about page's top bar
    internal val aboutTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.setting_page_about)
        )
    }

    /**
     * The top bar below uses this as its navigation slot. No callback is passed, so the back
     * action is whatever BackButton does by default.
     */
    internal val backButton: @Composable () -> Unit = {
        BackButton()
    }

    /**
     * The opt-in is required because TopAppBar is marked experimental in Material 3. Both slots
     * refer to the fields above instead of inline lambdas.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal val topBar: @Composable () -> Unit = {
        TopAppBar(
            title = `ComposableSingletons$SettingAboutPageKt`.aboutTitle,
            navigationIcon = `ComposableSingletons$SettingAboutPageKt`.backButton
        )
    }

    // Version badge text
    internal val versionBadge: @Composable () -> Unit = {
        Text(
            text = "v4.8.0",
            modifier = Modifier.padding(
                horizontal = 16.dp,
                vertical = 6.dp
            ),
            color = MaterialTheme.colorScheme.onTertiaryContainer,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Medium
        )
    }
}
