/*
 * Holds fixed composable pieces for the image generation page, such as titles, icons, a prompt
 * placeholder and setting labels. Each is kept once as a field of an object, so every reader gets
 * the same lambda instance. Two of them run in AnimatedContentScope and take a Boolean that picks
 * their text or icon. The rest take no arguments. Text comes from stringResource when composed, so
 * it follows the current locale, but a few icon descriptions are fixed English literals. No field
 * holds state, so they can be read in any order.
 */
package me.quanebex.rikkahub.ui.pages.imggen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Collections
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Photo
import androidx.compose.material.icons.rounded.Save
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.nav.BackButton

// Shared composable lambdas used by the image generation page.
internal object `ComposableSingletons$ImgGenPageKt` {
   // Top bar title, switching between gallery and generator.
   internal val pageTitle: @Composable AnimatedContentScope.(Boolean) -> Unit = { isGallery ->
      Text(
         text = stringResource(if (isGallery) R.string.imggen_page_gallery else R.string.imggen_page_title),
         style = MaterialTheme.typography.titleMedium
      )
   }

   /**
    * Back navigation slot that calls BackButton with no arguments, so it relies entirely on that
    * component's defaults.
    */
   internal val backButton: @Composable () -> Unit = {
      BackButton()
   }

   /**
    * The settings icon's content description reuses the settings title string, so a screen reader
    * announces the same words as the settings heading.
    */
   internal val settingsIcon: @Composable () -> Unit = {
      Icon(Icons.Rounded.Settings, stringResource(R.string.imggen_page_settings_title))
   }

   // Toggle icon: shows the target screen of the gallery switch.
   internal val galleryToggleIcon: @Composable AnimatedContentScope.(Boolean) -> Unit = { isGallery ->
      Icon(
         if (isGallery) Icons.Rounded.Palette else Icons.Rounded.Collections,
         stringResource(if (isGallery) R.string.imggen_page_title else R.string.imggen_page_gallery)
      )
   }

   /**
    * The 2 dp padding shrinks the close glyph inside its slot, and the onSurface tint replaces the
    * ambient content color.
    */
   internal val removeImageIcon: @Composable () -> Unit = {
      Icon(
         Icons.Rounded.Close,
         "Remove image",
         Modifier.padding(2.dp),
         tint = MaterialTheme.colorScheme.onSurface
      )
   }

   /**
    * Has the same onSurface tint as the remove icon but no padding, so this glyph fills its slot.
    */
   internal val addImageIcon: @Composable () -> Unit = {
      Icon(
         Icons.Rounded.Photo,
         "Add image",
         tint = MaterialTheme.colorScheme.onSurface
      )
   }

   /**
    * copy(alpha = 0.5f) sets the alpha to 0.5 whatever onSurface's own alpha is, which dims the
    * hint against typed text.
    */
   internal val promptPlaceholder: @Composable () -> Unit = {
      Text(
         text = stringResource(R.string.imggen_page_prompt_placeholder),
         color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
         style = MaterialTheme.typography.bodyMedium
      )
   }

   /**
    * Fixed at 16 dp, like the save and delete icons, so the three match in size.
    */
   internal val copyPromptIcon: @Composable () -> Unit = {
      Icon(Icons.Rounded.ContentCopy, "Copy prompt", Modifier.size(16.dp))
   }

   internal val saveIcon: @Composable () -> Unit = {
      Icon(Icons.Rounded.Save, stringResource(R.string.imggen_page_save), Modifier.size(16.dp))
   }

   /**
    * The error color tint sets delete apart from the other 16 dp action icons.
    */
   internal val deleteIcon: @Composable () -> Unit = {
      Icon(
         Icons.Rounded.Delete,
         stringResource(R.string.imggen_page_delete),
         Modifier.size(16.dp),
         tint = MaterialTheme.colorScheme.error
      )
   }

   internal val settingsSheetDragHandle: @Composable () -> Unit = {
      BottomSheetDefaults.DragHandle()
   }

   /**
    * Title for the model selection setting, paired with the description below.
    */
   internal val modelSelectionLabel: @Composable () -> Unit = {
      Text(stringResource(R.string.imggen_page_model_selection))
   }

   internal val modelSelectionDescription: @Composable () -> Unit = {
      Text(stringResource(R.string.imggen_page_model_selection_desc))
   }

   /**
    * Title for the aspect ratio setting, paired with the description below.
    */
   internal val aspectRatioLabel: @Composable () -> Unit = {
      Text(stringResource(R.string.imggen_page_aspect_ratio))
   }

   internal val aspectRatioDescription: @Composable () -> Unit = {
      Text(stringResource(R.string.imggen_page_aspect_ratio_desc))
   }
}
