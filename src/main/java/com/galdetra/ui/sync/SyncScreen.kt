/*
 * Shows the cloud sync form. Three text fields edit the view model's server, user and password
 * values, and four buttons save them, test the connection, sync, or ask before a
 * download-and-restore. Two dialogs sit outside the settings page: one appears whenever the view
 * model holds a conflict, the other while the local restore flag is set. The status line shows the
 * view model's latest message.
 */
package com.galdetra.ui.sync

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galdetra.ui.settings.CocPrimaryButton
import com.galdetra.ui.settings.SettingsPage

@Composable
fun SyncScreen(onBack: () -> Unit) {
    val viewModel: SyncViewModel = viewModel()
    val showRestoreConfirm = remember { mutableStateOf(false) }
    SettingsPage("云端同步", onBack) {
        // Typing only changes the view model's values. Connection steps read the saved
        // preferences, so edits take effect only after 保存设置.
        OutlinedTextField(viewModel.url, { viewModel.url = it }, Modifier.fillMaxWidth(), label = { Text("服务器地址") }, singleLine = true)
        OutlinedTextField(viewModel.user, { viewModel.user = it }, Modifier.fillMaxWidth(), label = { Text("用户名") }, singleLine = true)
        OutlinedTextField(
            viewModel.password, { viewModel.password = it }, Modifier.fillMaxWidth(), label = { Text("密码") },
            singleLine = true, visualTransformation = PasswordVisualTransformation(),
        )
        CocPrimaryButton("保存设置", Modifier.fillMaxWidth()) { viewModel.saveSettings() }
        CocPrimaryButton("测试连接", Modifier.fillMaxWidth()) { viewModel.testConnection() }
        CocPrimaryButton("立即同步", Modifier.fillMaxWidth()) { viewModel.syncNow() }
        // Only raises the confirmation flag; the restore itself is left to the dialog's confirm
        // button.
        CocPrimaryButton("下载并恢复", Modifier.fillMaxWidth()) { showRestoreConfirm.value = true }
        if (viewModel.status.isNotEmpty()) Text(viewModel.status)
    }

    // Tapping outside the dialog calls dismissConflict, which clears the conflict and so closes
    // the dialog.
    if (viewModel.conflict != null) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissConflict() },
            confirmButton = { ConflictResolutionRow(viewModel) },
            dismissButton = { DismissConflictButton(viewModel) },
            title = { Text("数据冲突") },
            text = { Text("本地与云端数据不同，请选择保留哪一份。") },
        )
    }

    // The flag lives in remember, so it is lost if the screen leaves the composition.
    if (showRestoreConfirm.value) {
        AlertDialog(
            onDismissRequest = { showRestoreConfirm.value = false },
            confirmButton = { ConfirmRestoreButton(viewModel, showRestoreConfirm) },
            dismissButton = { DismissRestoreDialogButton(showRestoreConfirm) },
            title = { Text("下载并恢复") },
            text = { Text("云端数据将覆盖本地全部数据，确定继续？") },
        )
    }
}
