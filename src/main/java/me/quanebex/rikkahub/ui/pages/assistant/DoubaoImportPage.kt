/*
 * Creates an assistant from a file filled in after the page's template: a JSON object with
 * "name", "system_prompt" and optionally "memory" (its core memory) and "sessions" (conversations
 * carried along, counted for the next page). The preview lets the name and prompt be changed;
 * continuing adds the assistant (as a main one when chosen) and opens the memory import page for
 * it. The file is not named after the page, because the page's fixed lambdas already stand in
 * ComposableSingletons$AssistantImportDoubaoPageKt.
 */
package me.quanebex.rikkahub.ui.pages.assistant

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.jsonInstant
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.ui.components.ui.HapticSwitch
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import org.koin.compose.viewmodel.koinViewModel

/**
 * Lets the user save a blank template, fill it in and pick it back. The chosen file is read and
 * parsed off the main thread into a DoubaoPreview held in state, and a non-null preview opens the
 * editing dialog. Confirming builds an Assistant from the edited name and prompt, the file's
 * memory and the main switch, passes it to AssistantVM.addAssistant, and opens the memory import
 * page. Any failure while reading or parsing shows a toast with the error instead of a preview.
 * This constant is the text the template download writes, with every field empty and an empty
 * sessions array.
 */
private const val DOUBAO_TEMPLATE = """{
  "name": "",
  "system_prompt": "",
  "memory": "",
  "sessions": []
}
"""

/**
 * Holds only the values the dialog and the next page need; the sessions array is reduced to its
 * size.
 */
private class DoubaoPreview(val name: String, val systemPrompt: String, val memory: String, val sessionCount: Int)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssistantImportDoubaoPage(vm: AssistantVM = koinViewModel()) {
    val context = LocalContext.current
    val toaster = LocalToaster.current
    val navController = LocalNavController.current
    val scope = rememberCoroutineScope()
    /**
     * Read when confirming, so the switch's position at that moment decides whether the new
     * assistant is main; plain remember, so it resets if the page is recreated.
     */
    var setMain by remember { mutableStateOf(false) }
    var preview by remember { mutableStateOf<DoubaoPreview?>(null) }
    /**
     * Resolved here because stringResource can only be called during composition, not inside the
     * launcher callback where the message is formatted.
     */
    val failed = stringResource(R.string.assistant_importer_import_failed_with_message)

    val templateLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch {
            // Written on the IO dispatcher; when the resolver returns no stream, the safe call
            // skips the write and no message is shown.
            withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri)?.use { it.write(DOUBAO_TEMPLATE.toByteArray()) } }
        }
    }
    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            // Every step from opening the file to building the preview runs inside runCatching. A
            // missing stream (the !! throws), invalid JSON, or a top-level value that is not an
            // object all end in the failure toast, which uses an empty string when the exception
            // has no message.
            runCatching {
                val text = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() } }
                val json = jsonInstant.parseToJsonElement(text).jsonObject
                // A missing key or a JSON null gives an empty string, and a number or boolean
                // gives its text; an object or array under one of these keys makes jsonPrimitive
                // throw, which fails the whole import.
                fun field(key: String) = json[key]?.jsonPrimitive?.contentOrNull.orEmpty()
                // For {"name":"Ann","sessions":[{},{}]} this yields the name "Ann", an empty
                // prompt and memory, and a session count of 2; a sessions value that is not an
                // array counts as 0.
                DoubaoPreview(field("name"), field("system_prompt"), field("memory"), (json["sessions"] as? JsonArray)?.size ?: 0)
            }.onSuccess { preview = it }.onFailure { toaster.show(failed.format(it.message ?: "")) }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = `ComposableSingletons$AssistantImportDoubaoPageKt`.doubaoImportTitle,
                navigationIcon = `ComposableSingletons$AssistantImportDoubaoPageKt`.backButton,
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.import_doubao_desc))
            OutlinedButton(onClick = { templateLauncher.launch("template.json") }, content = `ComposableSingletons$AssistantImportDoubaoPageKt`.downloadTemplateButtonContent)
            ListItem(
                headlineContent = `ComposableSingletons$AssistantImportDoubaoPageKt`.setMainLabel,
                supportingContent = `ComposableSingletons$AssistantImportDoubaoPageKt`.setMainDescription,
                trailingContent = { HapticSwitch(checked = setMain, onCheckedChange = { setMain = it }) },
            )
            // Any file type is offered in the picker; a file that is not a JSON object is rejected
            // only when parsing.
            Button(
                onClick = { fileLauncher.launch(arrayOf("*/*")) },
                modifier = Modifier.fillMaxWidth(),
                content = `ComposableSingletons$AssistantImportDoubaoPageKt`.startImportButtonContent,
            )
        }
    }

    preview?.let { data ->
        var name by remember(data) { mutableStateOf(data.name) }
        var prompt by remember(data) { mutableStateOf(data.systemPrompt) }
        // Dismissing or cancelling only clears the preview and adds nothing. Confirm is enabled
        // only while the name has a non-blank character; the name is trimmed, but the prompt is
        // kept as typed. The memory and session count come from the file unedited. The preview is
        // cleared before navigating, so the dialog is gone when the memory import page opens.
        AlertDialog(
            onDismissRequest = { preview = null },
            title = `ComposableSingletons$AssistantImportDoubaoPageKt`.previewTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = name, onValueChange = { name = it }, label = `ComposableSingletons$AssistantImportDoubaoPageKt`.agentNameLabel, singleLine = true)
                    OutlinedTextField(
                        value = prompt,
                        onValueChange = { prompt = it },
                        label = `ComposableSingletons$AssistantImportDoubaoPageKt`.systemPromptLabel,
                        modifier = Modifier.heightIn(min = 120.dp),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    enabled = name.isNotBlank(),
                    onClick = {
                        val assistant = Assistant(name = name.trim(), systemPrompt = prompt, masterMemoryContent = data.memory, isMain = setMain)
                        vm.addAssistant(assistant)
                        preview = null
                        navController.navigate(Screen.AssistantImportMemory(assistant.id.toString(), setMain, data.sessionCount))
                    },
                    content = `ComposableSingletons$AssistantImportDoubaoPageKt`.confirmContinueLabel,
                )
            },
            dismissButton = { TextButton(onClick = { preview = null }, content = `ComposableSingletons$AssistantImportDoubaoPageKt`.cancelImportLabel) },
        )
    }
}
