/*
 * Holds fixed pieces of the context sources sheet as lambda instances that are built once and
 * reused on every recomposition. One draws a down-arrow icon with no content description. The rest
 * are lazy-list item bodies: each shows a section header for modes, memories or lorebook entries,
 * or leaves a 12 dp gap between sections. None of them reads captured values, so any caller can
 * share them.
 */
package me.quanebex.rikkahub.ui.components.message

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R

// Shared, capture-free composable lambdas used by ContextSourcesSheet
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ContextSourcesSheetKt` {
  /**
   * The first argument is the group key. With tracking off, the instance is never refreshed. The
   * cast gives the Composer-and-Int shape the runtime invokes, and the class-level Suppress covers
   * it.
   */
  internal val arrowDownIcon = composableLambdaInstance(-337486161, false, @Composable {
    Icon(
        imageVector = Icons.Rounded.KeyboardArrowDown,
        contentDescription = null,
    )
  }) as Function2<Composer, Int, Unit>

  /**
   * Item bodies receive the LazyItemScope and ignore it. The header text comes from stringResource
   * during composition, so it follows the current configuration.
   */
  internal val modesHeader = composableLambdaInstance(2145943780, false, @Composable { _: LazyItemScope ->
    SectionHeader(stringResource(R.string.context_sources_modes))
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val sectionSpacer = composableLambdaInstance(847004315, false, @Composable { _: LazyItemScope ->
    Spacer(Modifier.height(12.dp))
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val memoriesHeader = composableLambdaInstance(-845008741, false, @Composable { _: LazyItemScope ->
    SectionHeader(stringResource(R.string.context_sources_memories))
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * This has the same body as the earlier spacer, but it is a separate instance under its own key.
   */
  internal val secondSectionSpacer = composableLambdaInstance(709648530, false, @Composable { _: LazyItemScope ->
    Spacer(Modifier.height(12.dp))
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lorebookEntriesHeader = composableLambdaInstance(787888988, false, @Composable { _: LazyItemScope ->
    SectionHeader(stringResource(R.string.context_sources_lorebook_entries))
  }) as Function3<LazyItemScope, Composer, Int, Unit>
}
