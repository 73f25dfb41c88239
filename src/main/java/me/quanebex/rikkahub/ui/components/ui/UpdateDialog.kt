/*
 * Defines the two update-dialog action labels as private composable lambdas with a RowScope
 * receiver. Each one shows a localized string resource, so it can fill a Row-scoped button content
 * slot.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.R

private val updateGoButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.update_action_go))
}

private val updateKnowButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.update_action_know))
}
