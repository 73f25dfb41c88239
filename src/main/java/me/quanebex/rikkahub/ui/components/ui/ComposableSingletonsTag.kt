package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$TagKt` {
  /**
   * These four show the same fixed literal rather than a string resource, so they do not change
   * with the app locale.
   */
  internal val `lambda$_2139286644`: @Composable RowScope.() -> Unit = {
    Text("测试")
  }

  internal val `lambda$1097427061`: @Composable RowScope.() -> Unit = {
    Text("测试")
  }

  internal val `lambda$882597908`: @Composable RowScope.() -> Unit = {
    Text("测试")
  }

  internal val `lambda$667768755`: @Composable RowScope.() -> Unit = {
    Text("测试")
  }

  internal val `lambda$452939602`: @Composable RowScope.() -> Unit = {
    Text("Clickable")
  }
}
