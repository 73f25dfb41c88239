/*
 * The image generation page: a prompt, the model and the number of pictures (in the settings
 * sheet), and the gallery of what was made, each with its prompt to copy, a save to the device's
 * pictures and a delete action.
 */
package me.quanebex.rikkahub.ui.pages.imggen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import java.io.File
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.ui.components.ui.ToastType
import me.quanebex.rikkahub.ui.context.LocalSettings
import me.quanebex.rikkahub.ui.context.LocalToaster
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ImageGenPage() {
    val vm = koinViewModel<ImageGenVM>()
    val settings = LocalSettings.current
    val context = LocalContext.current
    val toaster = LocalToaster.current
    val scope = rememberCoroutineScope()
    val media by vm.media.collectAsStateWithLifecycle()
    val modelId by vm.modelId.collectAsStateWithLifecycle()
    val count by vm.count.collectAsStateWithLifecycle()
    val generating by vm.generating.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    var gallery by rememberSaveable { mutableStateOf(false) }
    var showSettings by rememberSaveable { mutableStateOf(false) }
    var prompt by rememberSaveable { mutableStateOf("") }
    val models = settings.providers.flatMap { it.models }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { AnimatedContent(targetState = gallery, content = `ComposableSingletons$ImgGenPageKt`.pageTitle) },
                navigationIcon = `ComposableSingletons$ImgGenPageKt`.backButton,
                actions = {
                    IconButton(onClick = { gallery = !gallery }) {
                        AnimatedContent(targetState = gallery, content = `ComposableSingletons$ImgGenPageKt`.galleryToggleIcon)
                    }
                    IconButton(onClick = { showSettings = true }, content = `ComposableSingletons$ImgGenPageKt`.settingsIcon)
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (!gallery) {
                item {
                    OutlinedTextField(
                        value = prompt,
                        onValueChange = { prompt = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = `ComposableSingletons$ImgGenPageKt`.promptPlaceholder,
                        minLines = 3,
                    )
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Button(onClick = { vm.generate(prompt.trim()) }, enabled = !generating && prompt.isNotBlank() && modelId != null) {
                            Text(stringResource(R.string.imggen_page_generate_image))
                        }
                        if (generating) TextButton(onClick = vm::cancel) { Text(stringResource(R.string.imggen_page_cancel)) }
                    }
                    if (modelId == null) {
                        Text(stringResource(R.string.imggen_page_model_selection_desc), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    if (generating) LinearProgressIndicator(Modifier.fillMaxWidth())
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
            if (media.isEmpty()) {
                item { Text(stringResource(R.string.imggen_page_no_generated_images), color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            items(if (gallery) media else media.take(4), key = { it.id }) { item ->
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    AsyncImage(
                        model = File(item.path),
                        contentDescription = item.prompt,
                        modifier = Modifier.fillMaxWidth().aspectRatio(1f),
                        contentScale = ContentScale.Crop,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(item.prompt, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f), maxLines = 2)
                        IconButton(onClick = {
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("prompt", item.prompt))
                        }, content = `ComposableSingletons$ImgGenPageKt`.copyPromptIcon)
                        IconButton(onClick = {
                            scope.launch {
                                if (vm.saveToGallery(item)) {
                                    toaster.show(context.getString(R.string.imggen_page_image_saved_success), ToastType.Success)
                                } else {
                                    toaster.show(context.getString(R.string.imggen_page_save_failed), ToastType.Error)
                                }
                            }
                        }, content = `ComposableSingletons$ImgGenPageKt`.saveIcon)
                        IconButton(onClick = { vm.delete(item) }, content = `ComposableSingletons$ImgGenPageKt`.deleteIcon)
                    }
                }
            }
        }
    }

    if (showSettings) {
        ModalBottomSheet(onDismissRequest = { showSettings = false }, dragHandle = `ComposableSingletons$ImgGenPageKt`.settingsSheetDragHandle) {
            ListItem(
                headlineContent = `ComposableSingletons$ImgGenPageKt`.modelSelectionLabel,
                supportingContent = `ComposableSingletons$ImgGenPageKt`.modelSelectionDescription,
            )
            models.forEach { model ->
                ListItem(
                    headlineContent = { Text(model.modelId) },
                    trailingContent = { if (model.id == modelId) Text("✓") },
                    modifier = Modifier.clickable { vm.selectModel(model) },
                )
            }
            Text(stringResource(R.string.imggen_page_generation_count), modifier = Modifier.padding(horizontal = 16.dp))
            Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                (1..4).forEach { n -> FilterChip(selected = count == n, onClick = { vm.setCount(n) }, label = { Text("$n") }) }
            }
        }
    }
}
