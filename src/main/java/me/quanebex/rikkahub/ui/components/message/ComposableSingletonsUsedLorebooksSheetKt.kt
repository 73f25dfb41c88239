/*
 * Keeps the down-arrow icon used by the used lorebooks sheet as one reusable composable instance,
 * so recomposition never rebuilds it.
 */
package me.quanebex.rikkahub.ui.components.message

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared, capture-free composable lambdas used by UsedLorebooksSheet
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$UsedLorebooksSheetKt` {
  /**
   * The icon has a null content description, so accessibility services treat it as decorative.
   */
  internal val arrowDownIcon = composableLambdaInstance(1653766863, false, @Composable {
    Icon(
        imageVector = Icons.Rounded.KeyboardArrowDown,
        contentDescription = null,
    )
  }) as Function2<Composer, Int, Unit>
}
