package com.galdetra.ui.members

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galdetra.data.db.MemberRosterEntity
import com.galdetra.domain.SuspectMember
import com.galdetra.ui.components.BackTopBar
import com.galdetra.ui.components.CocCard
import kotlinx.coroutines.launch

/** 更多菜单的文字与图标。 */
internal object MemberManageScreenSingletons {
    val importRosterText: @Composable () -> Unit = { Text("导入名单") }
    val importRosterIcon: @Composable () -> Unit = { Icon(Icons.Default.Add, contentDescription = null) }
    val suspectedDepartedText: @Composable () -> Unit = { Text("疑似离队") }
    val suspectedDepartedIcon: @Composable () -> Unit = { Icon(Icons.Default.Warning, contentDescription = null) }
    val departedMembersText: @Composable () -> Unit = { Text("已离队成员") }
    val departedMembersIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null) }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MemberManageScreen(onBack: () -> Unit) {
    val viewModel: MemberManageViewModel = viewModel()
    val members = viewModel.members.collectAsState()
    val departed = viewModel.departed.collectAsState()
    val suspects = viewModel.suspects.collectAsState().value
    val query = remember { mutableStateOf("") }
    val showMoreMenu = remember { mutableStateOf(false) }
    val showImport = remember { mutableStateOf(false) }
    val showSuspectDialog = remember { mutableStateOf(false) }
    val showDeparted = remember { mutableStateOf(false) }
    val detailName = remember { mutableStateOf<String?>(null) }
    val editingRoleName = remember { mutableStateOf<String?>(null) }
    val pendingDeleteName = remember { mutableStateOf<String?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val menu = remember { DropdownMenuContent({ showDeparted.value = true }, showMoreMenu, showImport, showSuspectDialog) }
    val filtered = members.value.filter { it.name.contains(query.value.trim(), ignoreCase = true) }
    val clearButton = remember { ClearQueryButton(query) }
    val rowContent = MemberRowItemContent(filtered, filtered, detailName, editingRoleName, pendingDeleteName)

    Scaffold(
        topBar = {
            BackTopBar("成员管理", onBack) {
                Box {
                    IconButton(onClick = { showMoreMenu.value = true }) { Icon(Icons.Default.MoreVert, contentDescription = "更多") }
                    DropdownMenu(expanded = showMoreMenu.value, onDismissRequest = { showMoreMenu.value = false }) {
                        with(menu) { Content() }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize()) {
            if (showImport.value) item {
                val text = remember { mutableStateOf("") }
                val focusRequester = remember { FocusRequester() }
                LaunchedEffect(Unit) { requestFocusEffect(focusRequester) }
                CocCard(Modifier.padding(16.dp)) {
                    OutlinedTextField(
                        value = text.value,
                        onValueChange = { text.value = it },
                        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                        label = { Text("每行一个名字") },
                        minLines = 3,
                    )
                    TextButton(onClick = {
                        viewModel.importNames(text.value)
                        showImport.value = false
                    }) { Text("导入") }
                }
            }
            item {
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = { Text("搜索成员") },
                    trailingIcon = { clearButton() },
                    singleLine = true,
                )
            }
            items(
                count = filtered.size,
                key = ItemKeyAt({ (it as MemberRosterEntity).name }, filtered),
                contentType = ItemContentTypeAt(NullItemType, filtered),
            ) { with(rowContent) { Content(it) } }
        }
    }

    detailName.value?.let { name ->
        val rows = viewModel.history.collectAsState().value.mapNotNull { (event, ms) ->
            ms.firstOrNull { it.playerName == name }?.let { event to it }
        }
        AlertDialog(
            onDismissRequest = { detailName.value = null },
            title = { Text(name) },
            text = {
                if (rows.isEmpty()) Text("暂无参战记录")
                else LazyColumn {
                    items(rows.size) { i -> Text("${rows[i].first.eventName} · ${rows[i].second.totalStars}星", Modifier.padding(vertical = 4.dp)) }
                }
            },
            confirmButton = { TextButton(onClick = { detailName.value = null }) { Text("关闭") } },
        )
    }

    editingRoleName.value?.let { name ->
        val current = members.value.firstOrNull { it.name == name }?.role
        AlertDialog(
            onDismissRequest = { editingRoleName.value = null },
            title = { Text("修改职位：$name") },
            text = {
                Column {
                    roleLabels.forEach { (role, label) ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                viewModel.updateRole(name, role)
                                editingRoleName.value = null
                            },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(selected = role == current, onClick = null)
                            Text(label, Modifier.padding(12.dp))
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { editingRoleName.value = null }) { Text("取消") } },
        )
    }

    if (showSuspectDialog.value) {
        AlertDialog(
            onDismissRequest = { showSuspectDialog.value = false },
            title = { Text("疑似离队") },
            text = {
                if (suspects.isEmpty()) Text("暂无疑似离队成员")
                else LazyColumn {
                    items(
                        count = suspects.size,
                        key = IndexedKeyLambda({ _, s -> (s as SuspectMember).name }, suspects),
                        contentType = NullContentType(suspects),
                    ) {
                        SuspectMemberItem(suspects, it) { s -> OnMarkDepartedAction({ n -> viewModel.setActive(n, false) }, s)() }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showSuspectDialog.value = false }) { Text("关闭") } },
        )
    }

    if (showDeparted.value) {
        val list = departed.value
        val departedContent = DepartedItemContent(
            items = list,
            onRestore = { scope.launch { restoreAndAnnounce(it, viewModel, snackbarHostState) } },
            onDeleteRequest = { pendingDeleteName.value = it },
            departed = list,
        )
        AlertDialog(
            onDismissRequest = { showDeparted.value = false },
            title = { Text("已离队成员") },
            text = {
                if (list.isEmpty()) Text("暂无已离队成员")
                else LazyColumn {
                    items(
                        count = list.size,
                        key = EntryKeyFunction({ _, e -> e.name }, list),
                        contentType = EntryContentTypeFunction(list),
                    ) { departedContent(this, it) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.restoreAll()
                    showDeparted.value = false
                    scope.launch { showRestoredSnackbar(snackbarHostState) }
                }) { Text("全部恢复") }
            },
            dismissButton = { TextButton(onClick = { showDeparted.value = false }) { Text("关闭") } },
        )
    }

    pendingDeleteName.value?.let { name ->
        AlertDialog(
            onDismissRequest = { pendingDeleteName.value = null },
            title = { Text("删除成员") },
            text = { Text("确定删除「$name」？") },
            confirmButton = {
                TextButton(onClick = {
                    pendingDeleteName.value = null
                    scope.launch { removeAndAnnounce(name, departed, viewModel, snackbarHostState) }
                }) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { pendingDeleteName.value = null }) { Text("取消") } },
        )
    }
}
