/*
 * Holds fixed composable lambdas for the reasoning picker: three identical 20 dp lightbulb icons,
 * an auto-awesome icon, a lightbulb-circle icon, three empty bodies and a preview. Each value is
 * built once, when the object is first accessed, and then shared, so every caller gets the same
 * lambda instance. The only state is the preview's own remembered integer, which ReasoningPicker
 * updates through its third argument.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.LightbulbCircle
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$ReasoningPickerKt` {
  /**
   * The content description is null, so the icon is treated as decorative and is not announced by
   * accessibility services.
   */
  internal val reasoningLightIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Lightbulb, null, Modifier.size(20.dp))
  }

  internal val reasoningMediumIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Lightbulb, null, Modifier.size(20.dp))
  }

  internal val reasoningHeavyIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Lightbulb, null, Modifier.size(20.dp))
  }

  internal val reasoningAutoIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.AutoAwesome, null, Modifier.size(20.dp))
  }

  /**
   * The body is empty, so invoking it draws nothing.
   */
  internal val reasoningOffIcon: @Composable () -> Unit = {
  }

  /**
   * This lambda draws the circled lightbulb, unlike the three plain lightbulb lambdas above.
   */
  internal val lightbulbCircleIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.LightbulbCircle, null, Modifier.size(20.dp))
  }

  internal val emptyContent: @Composable () -> Unit = {
  }

  internal val secondEmptyContent: @Composable () -> Unit = {
  }

  // Preview content: a picker backed by local state starting at 0
  internal val reasoningPickerPreview: @Composable () -> Unit = {
    var reasoningTokens by remember { mutableIntStateOf(0) }
    val currentReasoningTokens = reasoningTokens
    ReasoningPicker(currentReasoningTokens, {}, { reasoningTokens = it })
  }
}
