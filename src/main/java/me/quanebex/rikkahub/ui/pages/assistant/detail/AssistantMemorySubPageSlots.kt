/*
 * Holds fixed pieces of Compose UI as stored lambdas, so each is built once and the same instance
 * can be passed to text, icon, title or button-content slots. Nothing here keeps state. Each
 * lambda reads string resources and the current MaterialTheme only when it is invoked, so labels
 * follow the active locale and colors follow the theme at composition time. Lambdas with a
 * RowScope receiver fit slots whose content runs in a row, such as Material3 button content. The
 * two that take AnimatedContentScope and an Int fit AnimatedContent, where the Int is a string
 * resource id chosen by the caller.
 */
package me.quanebex.rikkahub.ui.pages.assistant.detail

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.CleanHands
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Inventory
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Sort
import androidx.compose.material.icons.rounded.Tune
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
import me.quanebex.rikkahub.common.ui.components.InlineSpinner
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch

// Shared composable lambdas used by the assistant memory sub-page.
internal object AssistantMemorySubPageSlots {

  /**
   * Draws nothing. Use it where a slot needs a non-null composable but must stay visually empty.
   */
  val emptyContent: @Composable () -> kotlin.Unit = {}

  val generatingEmbeddingsText: @Composable () -> kotlin.Unit = {
    Text(text = stringResource(R.string.generating_embeddings))
  }

  /**
   * Has the same empty body as emptyContent but is a separate lambda instance.
   */
  val emptyContent2: @Composable () -> kotlin.Unit = {}

  /**
   * cancelButtonText2, cancelButtonText3 and cancelTextButton draw the same
   * cancel text, so a change to the wording or style must be made in all four.
   */
  val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assistant_page_cancel))
  }

  val loadingText: @Composable () -> kotlin.Unit = {
    Text(text = stringResource(R.string.loading))
  }

  /**
   * The column fills the width and centres its children, so the spinner sits above the message
   * with 16dp between them.
   */
  val refreshLoadingColumn: @Composable () -> kotlin.Unit = {
    Column(
      modifier = Modifier.fillMaxWidth(),
      verticalArrangement = Arrangement.spacedBy(space = 16.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // No arguments are passed here, so the spinner's size and color come from its defaults.
      InlineSpinner()
      Text(text = stringResource(R.string.context_refresh_loading), style = MaterialTheme.typography.bodyMedium)
    }
  }

  /**
   * saveTextButton draws the same save label for the same RowScope slot type.
   */
  val saveButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assistant_page_save))
  }

  val cancelButtonText2: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assistant_page_cancel))
  }

  /**
   * manageMemoryTitle2 renders identical text, so wording changes must be made in both.
   */
  val manageMemoryTitle: @Composable () -> kotlin.Unit = {
    Text(text = stringResource(R.string.assistant_page_manage_memory_title))
  }

  val manageMemoryTitle2: @Composable () -> kotlin.Unit = {
    Text(text = stringResource(R.string.assistant_page_manage_memory_title))
  }

  /**
   * The four memory-mode labels share one shape: a single Text with default style, each reading
   * its own resource.
   */
  val memoryModeOff: @Composable () -> kotlin.Unit = {
    Text(text = stringResource(R.string.memory_mode_off))
  }

  val memoryModeHybrid: @Composable () -> kotlin.Unit = {
    Text(text = stringResource(R.string.memory_mode_hybrid))
  }

  val memoryModeKeyword: @Composable () -> kotlin.Unit = {
    Text(text = stringResource(R.string.memory_mode_keyword))
  }

  val memoryModeSemantic: @Composable () -> kotlin.Unit = {
    Text(text = stringResource(R.string.memory_mode_semantic))
  }

  // Always-on switch shown for display only, so it is disabled
  val checkedSwitch: @Composable () -> Unit = {
    HapticSwitch(
      checked = true,
      onCheckedChange = {},
      enabled = false,
    )
  }

  /**
   * Shows an 18dp icon, then an 8dp spacer, then the label. The icon has a null description
   * because the text beside it already names the action.
   */
  val manualArchiveButton: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Rounded.Inventory,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
    Spacer(modifier = Modifier.width(width = 8.dp))
    Text(text = stringResource(R.string.manual_archive_l1))
  }

  val cancelButtonText3: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assistant_page_cancel))
  }

  /**
   * Resolves the Int as a string resource first and uses that text as the format argument of
   * memory_mode_label. For example, a target of R.string.memory_mode_hybrid yields the
   * memory_mode_label pattern filled with the hybrid text. The Int must be a valid string id, or
   * Android's resource lookup throws.
   */
  val memoryModeLabelTitle: @Composable AnimatedContentScope.(Int) -> kotlin.Unit = { memoryModeLabel: Int ->
    Text(
      text = stringResource(R.string.memory_mode_label, stringResource(memoryModeLabel)),
      fontWeight = FontWeight.Bold,
      style = MaterialTheme.typography.titleSmall,
    )
  }

  /**
   * Uses the same Int contract as the title. The text is drawn in onSurfaceVariant at bodySmall so
   * it reads as secondary to the bold title above it.
   */
  val memoryModeDescription: @Composable AnimatedContentScope.(Int) -> kotlin.Unit = { memoryModeDescriptionRes: Int ->
    Text(
      text = stringResource(memoryModeDescriptionRes),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall,
    )
  }

  /**
   * Carries the master prompt title as its contentDescription, so accessibility services can
   * announce an icon shown without a label. Icons that sit beside a Text pass null instead.
   */
  val tuneIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Rounded.Tune,
      contentDescription = stringResource(R.string.assistant_memory_master_prompt_title),
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  /**
   * Uses the same icon, spacer and label layout as manualArchiveButton, so the two buttons
   * line up visually.
   */
  val updateMasterfileButton: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Rounded.Refresh,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
    Spacer(modifier = Modifier.width(width = 8.dp))
    Text(stringResource(R.string.assistant_memory_update_masterfile))
  }

  val saveTextButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assistant_page_save))
  }

  val resetTextButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assistant_memory_master_prompt_reset))
  }

  val cancelTextButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assistant_page_cancel))
  }

  val masterPromptTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.assistant_memory_master_prompt_title))
  }

  /**
   * Both the icon and the text use onPrimaryContainer, so the hint is only legible on a
   * primaryContainer background. Top alignment keeps the icon beside the first line when the text
   * wraps.
   */
  val masterPromptHint: @Composable () -> kotlin.Unit = {
    Row(
      modifier = Modifier.padding(10.dp),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top,
    ) {
      Icon(
        imageVector = Icons.Rounded.Info,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onPrimaryContainer,
      )
      Text(
        text = stringResource(R.string.assistant_memory_master_prompt_main_hint),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onPrimaryContainer
      )
    }
  }

  /**
   * The translated variable name is followed by a literal placeholder. Kotlin treats double braces
   * as plain text, so the user sees, for example, the label and then ": {{locale}}" exactly as
   * typed in a prompt.
   */
  val localeVariableTag: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assistant_memory_master_prompt_var_locale))
    Text(": {{locale}}")
  }

  val charVariableTag: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assistant_memory_master_prompt_var_char))
    Text(": {{char}}")
  }

  /**
   * Action icons in this group carry descriptions because they stand without a text label.
   */
  val optimizeIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Rounded.CleanHands,
      contentDescription = stringResource(R.string.memory_action_optimize)
    )
  }

  val sortIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Rounded.Sort,
      contentDescription = stringResource(R.string.memory_sort_button_desc)
    )
  }

  val regenerateEmbeddingsIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Rounded.Refresh,
      contentDescription = stringResource(R.string.memory_action_regenerate_embeddings)
    )
  }

  val addIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Rounded.Add,
      contentDescription = stringResource(R.string.memory_action_add)
    )
  }

  /**
   * Drawn at 18dp with no description, matching historyIcon, for use beside a text label.
   */
  val autoAwesomeIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Rounded.AutoAwesome,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
  }

  val historyIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Rounded.History,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
  }

  val searchMemoriesText: @Composable () -> kotlin.Unit = {
    Text(text = stringResource(R.string.search_memories))
  }

  /**
   * The description is null because the search text shown alongside it already names the field.
   */
  val searchIcon: @Composable () -> kotlin.Unit = {
    Icon(imageVector = Icons.Rounded.Search, contentDescription = null)
  }

  /**
   * The RowScope receiver lets this label fill a row-based slot, such as a small tag's content.
   */
  val noEmbeddingTag: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.no_embedding))
  }

  val pendingReembedTag: @Composable RowScope.() -> Unit = {
    Text(text = "待重新嵌入")
  }

  /**
   * Sized at 16dp and tinted onSurfaceVariant so it stays subtle next to deleteIcon, which
   * uses the same size.
   */
  val regenerateSegmentIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Rounded.Refresh,
      contentDescription = stringResource(R.string.memory_action_regenerate_segment),
      modifier = Modifier.size(16.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  /**
   * The error color at 70% alpha marks the action as destructive without the full-strength red.
   */
  val deleteIcon: @Composable () -> kotlin.Unit = {
    Icon(
      imageVector = Icons.Rounded.Delete,
      contentDescription = stringResource(R.string.assistant_page_delete),
      modifier = Modifier.size(16.dp),
      tint = MaterialTheme.colorScheme.error.copy(alpha = 0.7f),
    )
  }

  /**
   * The placeholder text for the test query input.
   */
  val testQueryPlaceholder: @Composable () -> kotlin.Unit = {
    Text(text = stringResource(R.string.test_query_placeholder))
  }

  /**
   * The test button's label, for a RowScope content slot.
   */
  val testButtonText: @Composable RowScope.() -> kotlin.Unit = {
    Text(text = stringResource(R.string.test_button))
  }
}
