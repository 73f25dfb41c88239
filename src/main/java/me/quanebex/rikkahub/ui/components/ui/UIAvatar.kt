/*
 * Holds avatar-editing labels as private composable lambdas, each drawing one Text from a string
 * resource so the wording follows the device locale. The RowScope receiver lets most of them fill
 * a Row-scoped content slot, such as button content, while the change-avatar text has no receiver
 * and fits a plain composable slot.
 *
 * UIAvatar draws an assistant's or the user's avatar and, when it may be changed, offers the
 * change dialog those labels belong to.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.core.data.model.Avatar
import me.quanebex.rikkahub.ui.theme.AppShapes
import me.quanebex.rikkahub.utils.EmojiData
import org.koin.compose.koinInject

private val avatarCancelButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.avatar_cancel))
}

private val avatarChangeAvatarText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.avatar_change_avatar))
}

private val avatarPickImageButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.avatar_pick_image))
}

private val avatarPickEmojiButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.avatar_pick_emoji))
}

private val avatarInputUrlButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.avatar_input_url))
}

private val avatarResetButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.avatar_reset))
}

/**
 * Shows a fixed literal instead of a resource, so unlike the other labels it reads the same in
 * every locale.
 */
private val toggleLoadingButton: @Composable RowScope.() -> Unit = {
    Text(text = "Toggle Loading")
}

/**
 * 头像：图片 / Emoji / 内置资源，未设置时显示名字首字
 *
 * - 默认圆形，可通过 shape 改为圆角方形等
 * - onUpdate 不为 null 时可点击，弹出更换头像对话框（选择图片、选择 Emoji、输入 URL、重置）
 */
@Composable
fun UIAvatar(
    name: String,
    value: Avatar,
    modifier: Modifier = Modifier,
    shape: Shape = CircleShape,
    onUpdate: ((Avatar) -> Unit)? = null,
) {
    var showMenu by remember { mutableStateOf(false) }
    var showEmojiPicker by remember { mutableStateOf(false) }
    var showUrlDialog by remember { mutableStateOf(false) }
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) onUpdate?.invoke(Avatar.Image(uri.toString()))
    }

    Box(
        modifier = modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.secondaryContainer)
            .then(if (onUpdate != null) Modifier.clickable { showMenu = true } else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        when (value) {
            is Avatar.Image -> AsyncImage(
                model = value.url,
                contentDescription = name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            is Avatar.Resource -> AsyncImage(
                model = value.id,
                contentDescription = name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            is Avatar.Emoji -> AvatarText(value.content)

            Avatar.Dummy -> AvatarText(name.take(1).uppercase(), MaterialTheme.colorScheme.onSecondaryContainer)
        }
    }

    if (showMenu && onUpdate != null) {
        AlertDialog(
            onDismissRequest = { showMenu = false },
            shape = AppShapes.dialog,
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            title = avatarChangeAvatarText,
            text = {
                Column {
                    TextButton(
                        onClick = {
                            showMenu = false
                            pickImage.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                        content = avatarPickImageButton,
                    )
                    TextButton(
                        onClick = {
                            showMenu = false
                            showEmojiPicker = true
                        },
                        content = avatarPickEmojiButton,
                    )
                    TextButton(
                        onClick = {
                            showMenu = false
                            showUrlDialog = true
                        },
                        content = avatarInputUrlButton,
                    )
                    TextButton(
                        onClick = {
                            showMenu = false
                            onUpdate(Avatar.Dummy)
                        },
                        content = avatarResetButton,
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = { showMenu = false }, content = avatarCancelButton)
            },
        )
    }

    if (showEmojiPicker && onUpdate != null) {
        EmojiPickerSheet(
            onDismiss = { showEmojiPicker = false },
            onPick = { emoji ->
                showEmojiPicker = false
                onUpdate(Avatar.Emoji(emoji))
            },
        )
    }

    if (showUrlDialog && onUpdate != null) {
        var url by remember { mutableStateOf((value as? Avatar.Image)?.url.orEmpty()) }
        AlertDialog(
            onDismissRequest = { showUrlDialog = false },
            shape = AppShapes.dialog,
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            title = { Text(text = stringResource(R.string.avatar_url_dialog_title)) },
            text = {
                OutlinedTextField(
                    value = url,
                    onValueChange = { url = it },
                    placeholder = { Text(text = stringResource(R.string.avatar_url_hint)) },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showUrlDialog = false
                        if (url.isNotBlank()) onUpdate(Avatar.Image(url.trim()))
                    },
                ) {
                    Text(text = stringResource(R.string.avatar_url_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { showUrlDialog = false }, content = avatarCancelButton)
            },
        )
    }
}

/** Text centred in the avatar, sized from the avatar's own size. */
@Composable
private fun AvatarText(text: String, color: Color = Color.Unspecified) {
    BoxWithConstraints(contentAlignment = Alignment.Center) {
        val fontSize = with(LocalDensity.current) { (minOf(maxWidth, maxHeight) * 0.5f).toSp() }
        Text(text = text, fontSize = fontSize, color = color, maxLines = 1)
    }
}

/** The emoji that ship with the app (EmojiData from Koin), by category, in a bottom sheet. */
@Composable
private fun EmojiPickerSheet(
    onDismiss: () -> Unit,
    onPick: (String) -> Unit,
) {
    val emojiData = koinInject<EmojiData>()
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = AppShapes.bottomSheet,
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        LazyVerticalGrid(
            columns = GridCells.Adaptive(48.dp),
            modifier = Modifier.padding(horizontal = 16.dp),
        ) {
            emojiData.categories.forEach { category ->
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(
                        text = category.name,
                        modifier = Modifier.padding(vertical = 8.dp),
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                items(category.emojis) { emoji ->
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(AppShapes.buttonSquared)
                            .clickable { onPick(emoji) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(text = emoji, fontSize = 24.sp)
                    }
                }
            }
        }
    }
}
