/*
 * The user profile page's top bar: its title and the back button.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TopBar() {
    TopAppBar(
        title = { Text(stringResource(R.string.setting_user_profile)) },
        navigationIcon = { BackButton() },
    )
}
