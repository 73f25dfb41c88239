/*
 * Holds the fixed pieces of the lorebooks settings screen as stored composable lambdas, so callers
 * pass the same instance every time instead of building a new one. The icons, placeholder texts
 * and button labels are plain slot contents that read their text from string resources at
 * composition. The two card item lambdas wrap the empty-state and description content in a Card
 * whose colour follows the dark-mode flag. They resolve their content through this object's fields
 * when they are composed, not when they are created.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Book
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.theme.AppShapes
import me.quanebex.rikkahub.ui.theme.LocalDarkMode

// Shared composable lambdas used by the lorebooks settings page.
internal object ComposableSingletonsSettingLorebooksPageKt {
  /**
   * Because contentDescription is set, accessibility services announce this icon by the import
   * string.
   */
  internal val importIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Rounded.Download,
          contentDescription = stringResource(R.string.import_label)
      )
    }

  internal val addIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Rounded.Add,
          contentDescription = stringResource(R.string.add)
      )
    }

  internal val backButton: @Composable () -> Unit = {
      BackButton()
    }

  /**
   * The ColumnScope receiver matches the Card content slot; the inner Column adds centring and
   * 32dp padding, which the Card's own column does not supply.
   */
  internal val emptyCardContent: @Composable ColumnScope.() -> Unit = {
      Column(
          verticalArrangement = Arrangement.spacedBy(8.dp),
          horizontalAlignment = Alignment.CenterHorizontally,
          modifier = Modifier
              .fillMaxWidth()
              .padding(32.dp)
      ) {
        // Decorative only, so contentDescription is null; the tint keeps onSurfaceVariant at 50%
        // alpha, so the icon reads as a faint backdrop behind the title.
        Icon(
            imageVector = Icons.Rounded.Book,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
            modifier = Modifier.size(48.dp)
        )
        Text(
            text = stringResource(R.string.lorebooks_page_empty_title),
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = stringResource(R.string.lorebooks_page_empty_desc),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
      }
    }

  /**
   * Unlike the empty-state content, this text stays start-aligned and uses a tighter 16dp padding.
   */
  internal val descriptionCardContent: @Composable ColumnScope.() -> Unit = {
      Column(
          verticalArrangement = Arrangement.spacedBy(8.dp),
          modifier = Modifier.Companion.padding(16.dp)
      ) {
        Text(
            text = stringResource(R.string.lorebooks_page_description_title),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Companion.Bold
        )
        Text(
            text = stringResource(R.string.lorebooks_page_description_text),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
      }
    }

  /**
   * Used as a placeholder slot, so it shows only while the related input has no text of its own.
   */
  internal val namePlaceholder: @Composable () -> Unit = {
      Text(
          text = stringResource(R.string.lorebooks_page_name_placeholder)
      )
    }

  internal val descriptionPlaceholder: @Composable () -> Unit = {
      Text(
          text = stringResource(R.string.lorebooks_page_description_placeholder)
      )
    }

  /**
   * The RowScope receiver lets this be passed straight into a row-scoped slot such as a button's
   * content.
   */
  internal val createLabel: @Composable RowScope.() -> Unit = {
      Text(
          text = stringResource(R.string.create)
      )
    }

  internal val descriptionLabel: @Composable () -> Unit = {
      Text(
          text = stringResource(R.string.lorebooks_page_description)
      )
    }

  internal val cancelLabel: @Composable RowScope.() -> Unit = {
      Text(
          text = stringResource(R.string.cancel)
      )
    }

  /**
   * The LazyItemScope receiver lets it be passed directly as a lazy list item. The container is
   * surfaceContainerLow when LocalDarkMode is true and surfaceContainerHigh otherwise, so the card
   * stands out from the page in both themes.
   */
  internal val emptyCardItem: @Composable LazyItemScope.() -> Unit = {
      Card(
          shape = AppShapes.cardLarge,
          colors = CardDefaults.cardColors(
              containerColor = if (LocalDarkMode.current)
                MaterialTheme.colorScheme.surfaceContainerLow
              else
                MaterialTheme.colorScheme.surfaceContainerHigh
          ),
          content = ComposableSingletonsSettingLorebooksPageKt.emptyCardContent
      )
    }

  /**
   * Matches emptyCardItem's shape and colours. It then adds an 8dp Spacer after the card, inside
   * the same item, to leave a gap before the next list entry.
   */
  internal val descriptionCardItem: @Composable LazyItemScope.() -> Unit = {
      Card(
          shape = AppShapes.cardLarge,
          colors = CardDefaults.cardColors(
              containerColor = if (LocalDarkMode.current)
                MaterialTheme.colorScheme.surfaceContainerLow
              else
                MaterialTheme.colorScheme.surfaceContainerHigh
          ),
          content = ComposableSingletonsSettingLorebooksPageKt.descriptionCardContent
      )
      Spacer(modifier = Modifier.height(8.dp))
    }
}
