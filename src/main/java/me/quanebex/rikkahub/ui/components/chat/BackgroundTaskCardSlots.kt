/*
 * Defines two fixed composable slots, a play icon and a padded text link, as top-level lambda
 * values so the same instances can be passed as content parameters.
 */
package me.quanebex.rikkahub.ui.components.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The icon uses the theme's primary tint instead of inheriting the surrounding content colour.
 */
private val playIconLambda: @Composable () -> Unit = {
  Icon(imageVector = Icons.Rounded.PlayArrow, contentDescription = "播放", tint = MaterialTheme.colorScheme.primary)
}

/**
 * Only padding and typography are set, so the text colour comes from the caller's content colour.
 */
private val detailsLinkLambda: @Composable () -> Unit = {
  androidx.compose.material3.Text(text = "打开节目详情 →", modifier = Modifier.padding(
  horizontal = 8.dp,
  vertical = 6.dp
), style = MaterialTheme.typography.labelMedium)
}
