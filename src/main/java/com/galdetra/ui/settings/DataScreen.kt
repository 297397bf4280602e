/*
 * Renders the data-management settings screen, which offers JSON and CSV export, an import that
 * overwrites current data from a backup file, a JSON format reference, and the legacy name
 * migration. Each export first builds its content in a coroutine and parks it in a pending state
 * variable, then opens the system create-document picker; the picker callback takes and clears
 * that string and writes it on the IO dispatcher. Import passes through a confirmation dialog
 * before the content picker opens. Migration runs plan then execute, and each result is held in
 * state that drives its own dialog.
 */
package com.galdetra.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.galdetra.data.migrate.MigrationPlan
import com.galdetra.data.migrate.MigrationResult
import com.galdetra.data.migrate.MigrationRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun DataScreen(
    onBack: () -> Unit,
    onOpenSync: () -> Unit
) {
    val ctx = LocalContext.current
    // Scope bound to this composition, so its coroutines are cancelled when the screen leaves
    // composition; button handlers and picker callbacks launch their work here.
    val scope = rememberCoroutineScope()

    var showJsonFormatDialog by remember { mutableStateOf(false) }
    // Carries the generated JSON from the button press to the picker callback. Because it uses
    // plain remember, it is lost if the activity is recreated while the picker is open, and the
    // callback then writes nothing.
    var pendingExportJson by remember { mutableStateOf<String?>(null) }
    var pendingExportCsv by remember { mutableStateOf<String?>(null) }
    var showRestoreConfirm by remember { mutableStateOf(false) }
    // A non-null plan opens the migration confirmation dialog; setting it back to null closes that
    // dialog.
    var migrationPlan by remember { mutableStateOf<MigrationPlan?>(null) }
    var migrationResult by remember { mutableStateOf<MigrationResult?>(null) }
    // Shared by both the planning and the executing coroutines; only the run-migration button
    // reads it.
    var migrationBusy by remember { mutableStateOf(false) }

    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        val json = pendingExportJson; pendingExportJson = null
        // A cancelled picker delivers a null uri. The pending string was already cleared a line
        // above, so a later picker result cannot reuse stale content.
        if (uri != null && json != null) {
            scope.launch {
                val msg = withContext(Dispatchers.IO) {
                    runCatching {
                        // Kotlin's toByteArray() defaults to UTF-8, so Chinese names are written
                        // intact; use closes the stream even when write throws.
                        ctx.contentResolver.openOutputStream(uri)?.use { os -> os.write(json.toByteArray()) }
                        "已导出 JSON"
                    }.getOrElse { "导出失败：${it.message}" }
                }
                // Runs after withContext has returned to the scope's UI dispatcher, which is where
                // Toast must be called.
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Mirrors the JSON export flow with its own pending string and a text/csv MIME type, so the
    // two exports never read each other's content.
    val csvExportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv")
    ) { uri ->
        val csv = pendingExportCsv; pendingExportCsv = null
        if (uri != null && csv != null) {
            scope.launch {
                val msg = withContext(Dispatchers.IO) {
                    runCatching {
                        ctx.contentResolver.openOutputStream(uri)?.use { os -> os.write(csv.toByteArray()) }
                        "已导出 CSV"
                    }.getOrElse { "导出 CSV 失败：${it.message}" }
                }
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            scope.launch {
                val msg = withContext(Dispatchers.IO) {
                    runCatching {
                        // Reads the whole file into memory as one string; the reader is closed by
                        // use before importing.
                        val json = ctx.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }.orEmpty()
                        // Runs on the IO dispatcher. Any exception from reading or parsing is
                        // caught by runCatching, and its message appears in the failure toast.
                        importFromJsonString(ctx, json)
                        "已从备份覆盖导入"
                    }.getOrElse { "导入失败：${it.message}" }
                }
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Zero window insets on both the Scaffold and the TopAppBar mean this screen adds no
    // system-bar padding itself.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = { TextButton(onClick = onBack) { Text("返回") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
                windowInsets = WindowInsets(0, 0, 0, 0)
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(horizontal = 24.dp, vertical = 12.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            CocPrimaryButton("云端服务器设置", onClick = onOpenSync, modifier = Modifier.fillMaxWidth())

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                CocPrimaryButton("导出 JSON", modifier = Modifier.weight(1f)) {
                    scope.launch {
                        // The string must be stored before the picker launches, because the
                        // launcher callback reads it from state rather than receiving it as an
                        // argument.
                        pendingExportJson = exportJsonString(ctx)
                        // The millisecond timestamp makes each suggested file name differ between
                        // exports; the user can still change the name in the picker.
                        exportLauncher.launch("war_export_${System.currentTimeMillis()}.json")
                    }
                }
                CocPrimaryButton("导出 CSV", modifier = Modifier.weight(1f)) {
                    scope.launch {
                        pendingExportCsv = exportToCsvString(ctx)
                        csvExportLauncher.launch("war_export_${System.currentTimeMillis()}.csv")
                    }
                }
            }

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Sets the same flag as the backup-import button below, so both buttons open the
                // same overwrite confirmation.
                CocPrimaryButton("导入覆盖", modifier = Modifier.weight(1f)) {
                    showRestoreConfirm = true
                }
                CocPrimaryButton("JSON格式", modifier = Modifier.weight(1f)) {
                    showJsonFormatDialog = true
                }
            }

            CocPrimaryButton(
                "从备份导入"
            ) {
                showRestoreConfirm = true
            }

            CocPrimaryButton(
                text = "执行迁移",
                enabled = !migrationBusy
            ) {
                // migrationBusy disables this button while planning, and the finally block clears
                // the flag even if plan throws, so the button cannot stay disabled; a throwing plan
                // leaves migrationPlan null.
                scope.launch {
                    migrationBusy = true
                    try {
                        migrationPlan = MigrationRunner.plan(ctx)
                    } catch (e: Exception) {
                    } finally {
                        migrationBusy = false
                    }
                }
            }
        }
    }

    // Both the displayed text and the copied text come from the sample, so what the user copies is
    // exactly what the dialog shows.
    if (showJsonFormatDialog) {
        val sample = """{
  "members": [
    {
      "player_name": "张三",
      "total_stars": 6,
      "attacks": [
        { "attack_order": 1, "destruction_percentage": 100 },
        { "attack_order": 2, "destruction_percentage": 0 }
      ]
    }
  ]
}"""
        // The dismissButton slot holds the copy action. Copying also closes the dialog after the
        // toast.
        AlertDialog(
            onDismissRequest = { showJsonFormatDialog = false },
            confirmButton = {
                TextButton(onClick = { showJsonFormatDialog = false }) { Text("关闭") }
            },
            dismissButton = {
                TextButton(onClick = {
                    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("json", sample))
                    Toast.makeText(ctx, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                    showJsonFormatDialog = false
                }) { Text("复制格式") }
            },
            title = { Text("JSON 格式") },
            text = {
                Column {
                    Text(sample, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "说明：未进攻成员的攻击记录可省略，系统自动补占位；摧毁率为 0 视为未进攻；" +
                        "职位在「成员」页花名册中设置，无需填写 rank/role/status。",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        )
    }

    // The import picker is launched only from this dialog's confirm button, so no import starts
    // without an explicit confirmation.
    if (showRestoreConfirm) {
        AlertDialog(
            onDismissRequest = { showRestoreConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    showRestoreConfirm = false
                    importLauncher.launch("application/json")
                }) { Text("继续") }
            },
            dismissButton = {
                TextButton(onClick = { showRestoreConfirm = false }) { Text("取消") }
            },
            title = { Text("从备份导入") },
            text = { Text("导入将覆盖当前全部数据，确定继续？") }
        )
    }

    // Shown only while a plan is held. Confirming clears the plan before launching execute, so the
    // dialog closes as the migration begins.
    migrationPlan?.let { plan ->
        AlertDialog(
            onDismissRequest = { migrationPlan = null },
            confirmButton = {
                TextButton(onClick = {
                    migrationPlan = null
                    scope.launch {
                        migrationBusy = true
                        try {
                            // If execute throws, migrationResult stays null and no completion
                            // dialog appears; the finally block still re-enables the run button.
                            migrationResult = MigrationRunner.execute(ctx)
                        } catch (e: Exception) {
                        } finally {
                            migrationBusy = false
                        }
                    }
                }) { Text("开始迁移") }
            },
            dismissButton = {
                TextButton(onClick = { migrationPlan = null }) { Text("取消") }
            },
            title = { Text("名称迁移") },
            text = {
                Column {
                    // For example, an overflowCount of 2 adds a parenthetical saying two entries
                    // will be marked invalid, while 0 adds nothing.
                    val overflowHint = if (plan.overflowCount > 0) {
                        "（其中 ${plan.overflowCount} 条超出编码范围，将标记为无效名称）"
                    } else ""
                    Text(
                        "发现 ${plan.items.size} 条旧版联赛战报名称需要迁移" +
                                "$overflowHint。\n\n执行前将自动备份全部数据到应用备份目录，备份可用于" +
                                "「从备份导入」还原。\n\n预览："
                    )
                    // Previews at most three old-to-new name pairs. With 5 items, three lines show
                    // and then a total line reads 5. With exactly 3 items, the total line is
                    // omitted.
                    plan.items.take(3).forEach {
                        Text("${it.oldName}  →  ${it.newName}", style = MaterialTheme.typography.bodySmall)
                    }
                    if (plan.items.size > 3) {
                        Text("…共 ${plan.items.size} 条", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        )
    }

    migrationResult?.let { result ->
        AlertDialog(
            onDismissRequest = { migrationResult = null },
            confirmButton = {
                TextButton(onClick = { migrationResult = null }) { Text("确定") }
            },
            title = { Text("迁移完成") },
            text = {
                Column {
                    // The migrated, skipped and overflow counts come straight from
                    // MigrationResult; this dialog does not check them against the plan's item
                    // count.
                    Text(
                        "成功迁移 ${result.migrated} 条，跳过 ${result.skipped} 条，" +
                                "溢出 ${result.overflow} 条。"
                    )
                    Spacer(Modifier.height(10.dp))
                    // backupPath is shown as returned by MigrationResult, so the user knows which
                    // file to pick when restoring.
                    Text(
                        "迁移前备份已保存到：\n${result.backupPath}\n\n" +
                                "该备份为迁移前的完整数据，可通过「从备份导入」随时还原。"
                    )
                }
            }
        )
    }
}
