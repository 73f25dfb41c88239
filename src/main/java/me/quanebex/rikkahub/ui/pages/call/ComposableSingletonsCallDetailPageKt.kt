/*
 * Keeps the call detail page's fixed composable content as singleton lambdas, so each slot
 * receives the same instance on every recomposition instead of a new one. The receiver types tie
 * each lambda to its host: the RowScope lambdas fill row-based content such as button labels, and
 * the LazyItemScope lambda is emitted as an item of a lazy list.
 */
package me.quanebex.rikkahub.ui.pages.call

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.ui.components.nav.BackButton

object ComposableSingletonsCallDetailPageKt {
  internal val backButtonLambda: @Composable () -> Unit = {
    BackButton()
  }

  internal val saveRecordingLabelLambda: @Composable (RowScope.() -> Unit) = {
    Text("保存通话录音")
  }

  internal val emptyTranscriptLambda: @Composable (LazyItemScope.() -> Unit) = {
    Text(
      text = "没有通话转写记录",
      modifier = Modifier.padding(vertical = 24.dp),
      style = MaterialTheme.typography.bodyMedium,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  /**
   * The icon has no content description because the text after it names the action.
   */
  internal val deleteRecordingLabelLambda: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Rounded.Delete, contentDescription =
        null, modifier = Modifier.size(18.dp))
    androidx.compose.foundation.layout.Spacer(Modifier.width(6.dp))
    Text("删除录音")
  }
}
