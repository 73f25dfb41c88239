/*
 * Holds fixed composable lambdas for the notification settings screen: a back button,
 * primary-colored text leading to system settings, and a list spacer. Each top-level val is
 * created once and reused.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

val notificationBackButton: @Composable () -> Unit = @Composable {
    BackButton()
}

val goToSystemText: @Composable () -> Unit = @Composable {
    Text(
        text = stringResource(R.string.notification_page_go_to_system),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * The LazyItemScope receiver fits it only to a lazy list item slot, where it adds a 16 dp gap.
 */
val itemSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
    Spacer(Modifier.height(16.dp))
}
