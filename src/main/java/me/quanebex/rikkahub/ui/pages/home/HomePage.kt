/*
 * Hosts a home screen with three bottom tabs (chats, discover and settings) and the chats tab's
 * agent list. HomePage keeps the selected tab and cross-fades between AgentListPage, DiscoverPage
 * and SettingPage. AgentListPage reads settings and a last-message map from two Koin view models
 * and splits assistants into a main group and a drag-reorderable group. Reordering writes the new
 * order back through vm.updateSettings, and the resulting settings flow rebuilds both groups.
 * Adding an agent goes through a creation sheet, and importing goes through a document picker, an
 * optional config dialog and a loading overlay, with AgentItem drawing each row.
 */
package me.quanebex.rikkahub.ui.pages.home

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.DragHandle
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.common.ui.components.FullscreenLoadingOverlay
import me.quanebex.rikkahub.core.data.model.Assistant
import me.quanebex.rikkahub.core.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.isNotConfigured
import me.quanebex.rikkahub.ui.components.ui.ChatModelWarningBanner
import me.quanebex.rikkahub.ui.components.ui.ProviderConfigWarningCard
import me.quanebex.rikkahub.ui.components.ui.UIAvatar
import me.quanebex.rikkahub.ui.context.LocalNavController
import me.quanebex.rikkahub.ui.context.LocalToaster
import me.quanebex.rikkahub.ui.hooks.rememberPremiumHaptics
import me.quanebex.rikkahub.ui.hooks.useEditState
import me.quanebex.rikkahub.ui.pages.assistant.AssistantCreationSheet
import me.quanebex.rikkahub.ui.pages.assistant.AssistantVM
import me.quanebex.rikkahub.ui.pages.assistant.ImportConfigDialog
import me.quanebex.rikkahub.ui.pages.chat.ChatListVM
import me.quanebex.rikkahub.ui.pages.discover.DiscoverPage
import me.quanebex.rikkahub.ui.pages.setting.SettingPage
import me.quanebex.rikkahub.utils.AssistantExportImport
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

@Composable
fun HomePage() {
    // rememberSaveable keeps the chosen tab across configuration changes, so rotating the device
    // does not jump back to the chats tab.
    var tab by rememberSaveable { mutableStateOf(HomeTab.CHATS) }
    val navController = LocalNavController.current
    Scaffold(
        bottomBar = {
            NavigationBar {
                NavigationBarItem(
                    selected = tab == HomeTab.CHATS,
                    onClick = { tab = HomeTab.CHATS },
                    icon = { Icon(Icons.Rounded.Forum, null) },
                    label = { Text("聊天") },
                )
                NavigationBarItem(
                    selected = tab == HomeTab.DISCOVER,
                    onClick = { tab = HomeTab.DISCOVER },
                    icon = {
                        Icon(
                            imageVector = Icons.Rounded.Explore,
                            contentDescription = null,
                        )
                    },
                    label = { Text("发现") },
                )
                NavigationBarItem(
                    selected = tab == HomeTab.ME,
                    onClick = { tab = HomeTab.ME },
                    icon = { Icon(Icons.Rounded.Person, null) },
                    label = { Text("我") },
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(bottom = innerPadding.calculateBottomPadding())
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The tab value is the animation target, so switching tabs fades the old page out
            // while the new one fades in; each page composes only while it is shown or animating.
            AnimatedContent(
                targetState = tab,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "home_tab_content",
            ) { mode ->
                when (mode) {
                    HomeTab.CHATS -> AgentListPage()
                    HomeTab.DISCOVER -> DiscoverPage()
                    HomeTab.ME -> SettingPage()
                }
            }
        }
    }
}

@Composable
fun AgentListPage() {
    // Two view models are injected: ChatListVM supplies per-assistant last messages and chat
    // navigation, and AssistantVM owns the settings that hold the assistant list.
    val chatListVM: ChatListVM = koinViewModel()
    val vm: AssistantVM = koinViewModel()
    val navController = LocalNavController.current

    val settings by vm.settings.collectAsStateWithLifecycle()
    val lastMessages by chatListVM.assistantsLastMessages.collectAsStateWithLifecycle()
    
    val toaster = LocalToaster.current
    val scope = rememberCoroutineScope()
    val repository: ConversationRepository = koinInject()
    val haptics = rememberPremiumHaptics(settings.displaySetting.enableUIHaptics)

    // Import Result State
    var importConfigResult by remember { mutableStateOf<AssistantExportImport.ImportResult.Configurable?>(null) }
    // Toggled through the onImportingChange callback given to applyConfigurableImport, and drives
    // the fullscreen overlay at the end of this function.
    var isImporting by remember { mutableStateOf(false) }

    // The edit state holds a draft assistant for the creation sheet, and confirming it hands the
    // draft to vm.addAssistant.
    val editState = useEditState<Assistant> { assistant ->
        vm.addAssistant(assistant)
    }

    val context = androidx.compose.ui.platform.LocalContext.current
    // These strings are resolved here because stringResource is composable and cannot be called
    // inside the picker callback or the coroutine where the import messages are shown.
    val assistantImporterImportedSuccessfully = stringResource(R.string.assistant_importer_imported_successfully)
    val assistantImporterImportFailed = stringResource(R.string.assistant_importer_import_failed_with_message)
    val assistantImporterImportError = stringResource(R.string.assistant_importer_import_error_with_message)

    // OpenDocument returns null when the user cancels the picker, and that case is ignored.
    val fileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = { uri ->
            if (uri != null) {
                scope.launch {
                    // The last argument stores a configurable import result in state, which makes
                    // the ImportConfigDialog below appear on the next recomposition.
                    importAssistant(uri, context, vm, toaster, assistantImporterImportedSuccessfully, assistantImporterImportFailed, assistantImporterImportError, { importConfigResult = it })
                }
            }
        }
    )

    // 分类Agent
    val mainAgents = remember(settings.assistants) {
        // distinctBy keeps only the first assistant for each id, so a duplicated entry in settings
        // yields one row.
        settings.assistants.filter { it.isMain }.distinctBy { it.id }
    }

    // Ids already in the main group are excluded, so each id appears in at most one group. This
    // matters because LazyColumn keys must be unique and both groups are keyed by id.
    val otherAgents = remember(settings.assistants, mainAgents) {
        val mainIds = mainAgents.map { it.id }.toSet()
        settings.assistants.filter { !it.isMain && it.id !in mainIds }.distinctBy { it.id }
    }

    // 列表状态和拖拽
    val lazyListState = rememberLazyListState()
    // from.index and to.index are positions in the whole LazyColumn, header rows included, so the
    // header count is subtracted. The first term counts the single warning row, shown when either
    // warning branch below applies. The second term counts the main rows plus the empty separator
    // item. The separator is always present while a drag is possible because the dragged list is
    // then non-empty. Example: warning shown and 2 main agents gives an offset of 1 + 3 = 4, so
    // list index 4 maps to otherAgents[0].
    val reorderableLazyListState = rememberReorderableLazyListState(lazyListState) { from, to ->
        // 调整因为主Agent占用的索引偏移
        val mainOffset = (if (settings.isNotConfigured() || settings.findModelById(settings.chatModelId) == null) 1 else 0) +
            (if (mainAgents.isNotEmpty()) 1 + mainAgents.size else 0)
        val fromIndex = from.index - mainOffset
        val toIndex = to.index - mainOffset

        // Moves whose source or target falls on a header row or past the reorderable group are
        // dropped without changing settings.
        if (fromIndex >= 0 && toIndex >= 0 && fromIndex < otherAgents.size && toIndex < otherAgents.size) {
            val mutableList = otherAgents.toMutableList()

            // Remove-then-insert shifts the items in between. For example, [A, B, C] moving from 0
            // to 2 first becomes [B, C], then [B, C, A].
            mutableList.add(
                index = toIndex,
                element = mutableList.removeAt(fromIndex)
            )

            // 更新设置
            vm.updateSettings(
                settings.copy(
                    assistants = mainAgents + mutableList
                )
            )
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // The inner Scaffold is transparent so the outer container colour shows through, and its
        // top bar only changes colour once the list scrolls under it.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text("Agent")
                    },
                    actions = {
                        IconButton(onClick = { navController.navigate(Screen.AssistantSearch) }) {
                            Icon(Icons.Rounded.Search, null)
                        }
                        IconButton(onClick = {
                            // 添加智能体
                            editState.open(
                                Assistant(
                                    chatModelId = settings.chatModelId,
                                    memoryModelId = settings.memoryModelId,
                                    diaryModelId = settings.diaryModelId,
                                )
                            )
                        }) {
                            Icon(Icons.Rounded.Add, null)
                        }

                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent, scrolledContainerColor = MaterialTheme.colorScheme.surfaceContainerLow.copy(alpha = 0.95f))
                )
            },
            containerColor = Color.Transparent,
        ) {  innerPadding ->
            // 主流Agent列表
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 16.dp, vertical = 0.dp),
                state = lazyListState,
                contentPadding = PaddingValues(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {

                // Provider Configuration Warning Card
                if (settings.isNotConfigured()) {
                    // Only one warning row is shown at a time. A missing provider configuration
                    // takes priority over a chat model id that no longer resolves, which keeps the
                    // header count used by the reorder offset at 0 or 1.
                    item {
                        ProviderConfigWarningCard(navController)
                    }
                } else if (settings.findModelById(settings.chatModelId) == null) {
                    item {
                        ChatModelWarningBanner(navController)
                    }
                }

                // 主流智能体列表
                items(mainAgents.size, key = { mainAgents[it].id }) { index ->
                    AgentItem(
                        assistant = mainAgents[index],
                        lastMessage = lastMessages[mainAgents[index].id].orEmpty(),
                        onClick = {
                            scope.launch { navigateToAssistantChat(chatListVM, mainAgents[index], repository, navController) }
                        }
                    )
                }

                // 其他智能体列表
                if (mainAgents.isNotEmpty() && otherAgents.isNotEmpty()) {
                    // This empty item separates the groups, and it is counted in the reorder
                    // offset as the "1 +" next to mainAgents.size.
                    item {

                    }
                }

                // The item keys must match the ReorderableItem key so the reorder state can follow
                // each row while it is dragged.
                items(otherAgents.size, key = { otherAgents[it].id }) { index ->
                    ReorderableItem(reorderableLazyListState, key = otherAgents[index].id) {
                        // Only this group gets a drag handle, so main agents cannot be picked up.
                        // Any drag that would land among them is also rejected by the bounds check
                        // above.
                        AgentItem(
                            assistant = otherAgents[index],
                            lastMessage = lastMessages[otherAgents[index].id].orEmpty(),
                            onClick = {
                                scope.launch { navigateToAssistantChat(chatListVM, otherAgents[index], repository, navController) }
                            },
                            dragHandle = {
                                IconButton(
                                    onClick = {},
                                    modifier = Modifier.draggableHandle(),
                                ) {
                                    // The handle's IconButton has an empty onClick because the
                                    // draggableHandle modifier on it starts the drag.
                                    Icon(Icons.Rounded.DragHandle, null)
                                }
                            }
                        )
                    }
                }

                // This empty trailing item sits after every agent row, so it does not shift the
                // indices that the reorder offset relies on.
                item {

                }
            }
        }
    }

    AssistantCreationSheet(
        state = editState,
        onImport = {
            editState.dismiss()
            fileLauncher.launch(arrayOf("*/*"))
        },
        onImportDoubao = {
            editState.dismiss()
            navController.navigate(Screen.AssistantImportDoubao)
        },
    )

    // Import Config Dialog
    if (importConfigResult != null) {
        // Copying the state into a local value lets the onConfirm lambda keep this result after
        // importConfigResult is reset to null.
        val result = importConfigResult!!
        ImportConfigDialog(
            onDismiss = { importConfigResult = null },
            hasMemories = result.hasMemories,
            hasLorebooks = result.hasLorebooks,
            missingModels = result.missingModels,
            onConfirm = { importMemories, importWorldbooks ->
                importConfigResult = null
                scope.launch {
                    // The dialog is cleared before the import runs, so its choices (memories and
                    // worldbooks) are passed along while the overlay reports progress.
                    applyConfigurableImport(
                        result = result,
                        context = context,
                        importMemories = importMemories,
                        importWorldbooks = importWorldbooks,
                        vm = vm,
                        toaster = toaster,
                        successMessage = assistantImporterImportedSuccessfully,
                        onImportingChange = { isImporting = it },
                    )
                }
            },
        )
    }

    // Importing loading overlay
    FullscreenLoadingOverlay(
        visible = isImporting,
        icon = Icons.Rounded.PersonAdd,
        text = stringResource(R.string.import_config_importing),
    )
}

/**
 * Draws one agent row: avatar, bold name with a star when the assistant is main, and a single line
 * holding its last message. The copy button and drag handle appear only when their optional
 * parameters are supplied.
 */
@Composable
fun AgentItem(
    assistant: Assistant,
    lastMessage: String,
    onClick: () -> Unit,
    onCopy: (() -> Unit)? = null,
    dragHandle: (@Composable () -> Unit)? = null
) {
    // The whole row is clickable, and the square, transparent surface lets the list background
    // show through without rounded ripple edges.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = RoundedCornerShape(0.dp),
        color = Color.Transparent
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            UIAvatar(
                name = assistant.name,
                value = assistant.avatar,
                modifier = Modifier.size(48.dp),
                shape = RoundedCornerShape(8.dp)
            )
            Spacer(Modifier.width(16.dp))

            // Weight 1f gives the text column all the width left after the avatar and any trailing
            // buttons, so long names are ellipsized instead of pushing the buttons off screen.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        buildString() {
                            append(assistant.name)
                        },
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.Bold
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    // Master icon
                    if (assistant.isMain) {
                        // The star follows the name only for main assistants, and the spacer is
                        // added with it so non-main rows keep no extra gap.
                        Spacer(Modifier.width(4.dp))
                        Icon(
                            imageVector = Icons.Rounded.Star,
                            contentDescription = "Master",
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }
                // An assistant with no entry in the last-message map receives an empty string from
                // the caller's orEmpty, which leaves this line blank.
                Text(
                    text = lastMessage,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // The copy button appears only when onCopy is provided. AgentListPage never passes it,
            // so its rows show no copy button.
            onCopy?.let {
                IconButton(onClick = it) {
                    Icon(Icons.Rounded.ContentCopy, null)
                }
            }

            // The handle is drawn last, at the row's trailing edge, and only when the caller
            // supplies one, as the reorderable group does.
            dragHandle?.invoke()
        }
    }
}
