/*
 * The mail account the email tool sends from: its address goes into emailConfig, its
 * authorization code into SecretKeyManager (kept out of the settings JSON). Both are saved
 * together.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.R
import me.quanebex.rikkahub.data.datastore.SecretKeyManager
import me.quanebex.rikkahub.ui.components.ui.ToastType
import me.quanebex.rikkahub.ui.context.LocalToaster
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

@Composable
fun SettingEmailPage(vm: SettingVM = koinViewModel()) {
    val settings by vm.settings.collectAsStateWithLifecycle()
    val secretKeyManager = koinInject<SecretKeyManager>()
    val toaster = LocalToaster.current
    // Keyed on the stored account, so the field resets to it whenever the settings emit a
    // different account, as when they first load or after a save. Typing alone leaves the key
    // unchanged and keeps the text.
    var account by remember(settings.emailConfig.account) { mutableStateOf(settings.emailConfig.account) }
    // Read once on first composition. A later change to the stored code doesn't reach this field
    // while the page stays composed.
    var authCode by remember { mutableStateOf(secretKeyManager.getEmailPassword()) }
    // Resolved here because the click handler below isn't composable and can't call stringResource
    // itself.
    val saved = stringResource(R.string.setting_provider_page_save_success)

    SettingScaffold(title = stringResource(R.string.setting_email_page_title)) {
        item {
            Column(Modifier.padding(16.dp)) {
                OutlinedTextField(
                    value = account,
                    onValueChange = { account = it },
                    label = { Text(stringResource(R.string.setting_email_page_account)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = authCode,
                    onValueChange = { authCode = it },
                    label = { Text(stringResource(R.string.setting_email_page_auth_code)) },
                    supportingText = { Text(stringResource(R.string.setting_email_page_auth_code_hint)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth(),
                )
                // The code goes to SecretKeyManager first, then the account goes into a copy of
                // the current settings. Only the account is trimmed: an account typed with a
                // trailing space is saved without it, while the code is stored exactly as typed.
                Button(
                    onClick = {
                        secretKeyManager.setEmailPassword(authCode)
                        vm.updateSettings(settings.copy(emailConfig = settings.emailConfig.copy(account = account.trim())))
                        toaster.show(saved, ToastType.Success)
                    },
                    modifier = Modifier.padding(top = 8.dp),
                ) { Text(stringResource(R.string.save)) }
            }
        }
    }
}
