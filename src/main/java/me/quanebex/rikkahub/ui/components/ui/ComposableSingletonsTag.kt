/*
 * Supplies five text lambdas with a RowScope receiver, so each can only be invoked inside a row
 * scope, such as a row's content slot.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$TagKt` {
  /**
   * This and the next three lambdas render identical text, yet each is a separate lambda instance.
   */
  internal val testLabel: @Composable RowScope.() -> Unit = {
    Text("测试")
  }

  internal val secondTestLabel: @Composable RowScope.() -> Unit = {
    Text("测试")
  }

  internal val thirdTestLabel: @Composable RowScope.() -> Unit = {
    Text("测试")
  }

  internal val fourthTestLabel: @Composable RowScope.() -> Unit = {
    Text("测试")
  }

  internal val clickableLabel: @Composable RowScope.() -> Unit = {
    Text("Clickable")
  }
}
