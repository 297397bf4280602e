package com.galdetra.ui.importflow

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galdetra.GaldeTraApplication
import com.galdetra.data.db.MemberEntity
import com.galdetra.data.parser.WarJsonParser
import com.galdetra.domain.model.SeasonEvent
import com.galdetra.service.OcrClient
import com.galdetra.ui.components.BackTopBar
import com.galdetra.ui.components.FilterPill
import com.galdetra.ui.components.SectionTitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun looksLikeWarJson(text: String): Boolean = text.trim().let { it.startsWith("{") && it.contains("members") }

fun doParseCsv(
    scope: CoroutineScope,
    viewModel: ImportViewModel,
    eventType: MutableState<String>,
    parsedEvent: MutableState<SeasonEvent?>,
    errorMsg: MutableState<String>,
    text: String,
) = launchParse(scope, parsedEvent, errorMsg) { parseCsvText(viewModel, text, eventType) }

private fun launchParse(
    scope: CoroutineScope,
    parsedEvent: MutableState<SeasonEvent?>,
    errorMsg: MutableState<String>,
    parse: suspend () -> SeasonEvent,
) {
    scope.launch {
        runCatching { parse() }
            .onSuccess { parsedEvent.value = it; errorMsg.value = "" }
            .onFailure { errorMsg.value = "解析失败：${it.message}" }
    }
}

/** JSON text goes to parseText, anything else to the CSV parser with the chosen type. */
private fun parseAny(
    scope: CoroutineScope,
    viewModel: ImportViewModel,
    eventType: MutableState<String>,
    parsedEvent: MutableState<SeasonEvent?>,
    errorMsg: MutableState<String>,
    text: String,
) = if (looksLikeWarJson(text)) launchParse(scope, parsedEvent, errorMsg) { parseText(viewModel, text) }
else doParseCsv(scope, viewModel, eventType, parsedEvent, errorMsg, text)

class ImportViewModel(app: Application) : AndroidViewModel(app) {
    private val repository = (app as GaldeTraApplication).repository

    suspend fun parse(text: String) = withContext(Dispatchers.Default) { WarJsonParser.parse(text) }

    suspend fun parseCsv(text: String, type: String, slots: Int) =
        withContext(Dispatchers.Default) { WarJsonParser.parseCsv(text, type, slots) }

    suspend fun roster(): List<RosterRow> =
        repository.rosterDao.getAll().map { MemberEntity(it.name, "", 0, it.name, it.role, 0, emptyList()) }

    suspend fun pendingText(id: String) = repository.pendingImportDao.getById(id)?.csvText.orEmpty()

    suspend fun recognize(uris: List<Uri>, format: String): String = withContext(Dispatchers.IO) {
        val context = getApplication<Application>()
        OcrClient.recognize(context, OcrClient.PROMPTS.getValue(format), uris.map { readImageBase64(context, it) })
    }

    /** Stores the event (new names join the roster), drops the pending import it came from, then onDone. */
    fun save(parsed: WarJsonParser.ParsedEvent, pendingId: String, onDone: () -> Unit) {
        viewModelScope.launch {
            repository.saveEvent(parsed.event, parsed.members)
            if (pendingId.isNotEmpty()) repository.pendingImportDao.delete(pendingId)
            onDone()
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImportScreen(
    onDone: () -> Unit,
    onBack: () -> Unit,
    onBatchOcr: (() -> Unit)? = null,
    pendingId: String? = null,
) {
    val viewModel: ImportViewModel = viewModel()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val text = remember { mutableStateOf("") }
    val eventType = remember { mutableStateOf("war") }
    val parsedEvent = remember { mutableStateOf<SeasonEvent?>(null) }
    val errorMsg = remember { mutableStateOf("") }
    val ocrFormat = remember { mutableStateOf("CSV") }
    val recognizing = remember { mutableStateOf(false) }
    val showPromptDialog = remember { mutableStateOf(false) }

    LaunchedEffect(pendingId) {
        if (!pendingId.isNullOrEmpty()) {
            text.value = viewModel.pendingText(pendingId)
            parseAny(scope, viewModel, eventType, parsedEvent, errorMsg, text.value)
        }
    }
    val csvLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { loadCsvFile(scope, context, uri, text, viewModel, eventType, parsedEvent, errorMsg) }
    }
    val imageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) scope.launch {
            recognizing.value = true
            runCatching { viewModel.recognize(uris, ocrFormat.value) }
                .onSuccess { text.value = it; parseAny(scope, viewModel, eventType, parsedEvent, errorMsg, it) }
                .onFailure { errorMsg.value = "识图失败：${it.message}" }
            recognizing.value = false
        }
    }

    val parsed = parsedEvent.value
    if (parsed != null) {
        ImportPreview(parsed, viewModel, pendingId.orEmpty(), scope, onDismiss = { parsedEvent.value = null }, onDone = onDone)
        return
    }
    Scaffold(
        topBar = {
            BackTopBar("导入", onBack)
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SectionTitle("类型")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterPill("部落战", eventType.value == "war") { eventType.value = "war" }
                FilterPill("联赛", eventType.value == "league") { eventType.value = "league" }
            }
            SectionTitle("文本")
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp),
                label = { Text("粘贴 JSON 或 CSV") },
            )
            Button(onClick = { parseAny(scope, viewModel, eventType, parsedEvent, errorMsg, text.value) }, modifier = Modifier.fillMaxWidth()) {
                Text("解析")
            }
            OutlinedButton(onClick = { csvLauncher.launch("*/*") }, modifier = Modifier.fillMaxWidth()) { Text("选择 CSV 文件") }
            SectionTitle("截图识别")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                listOf("CSV", "JSON").forEach { f -> FilterPill(f, ocrFormat.value == f) { ocrFormat.value = f } }
                TextButton(onClick = { showPromptDialog.value = true }) { Text("识别提示词") }
            }
            OutlinedButton(
                onClick = { imageLauncher.launch("image/*") },
                modifier = Modifier.fillMaxWidth(),
                enabled = !recognizing.value,
            ) { Text(if (recognizing.value) "识别中…" else "选择截图识别") }
            if (onBatchOcr != null) {
                OutlinedButton(onClick = onBatchOcr, modifier = Modifier.fillMaxWidth()) { Text("后台识图") }
            }
            if (errorMsg.value.isNotEmpty()) {
                Text(errorMsg.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
    if (showPromptDialog.value) {
        val prompt = OcrClient.PROMPTS.getValue(ocrFormat.value)
        AlertDialog(
            onDismissRequest = { showPromptDialog.value = false },
            title = { Text("${ocrFormat.value} 识别提示词") },
            text = { Text(prompt) },
            confirmButton = {
                ImportPromptButtons(
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager,
                    ocrFormat.value, prompt, context, showPromptDialog,
                )
            },
        )
    }
}

@Composable
private fun ImportPreview(
    parsed: WarJsonParser.ParsedEvent,
    viewModel: ImportViewModel,
    pendingId: String,
    scope: CoroutineScope,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    val todayMillis = remember { System.currentTimeMillis() }
    val name = remember(parsed) { mutableStateOf(parsed.event.eventName) }
    val nameError = remember(parsed) { mutableStateOf(false) }
    val eventType = remember(parsed) { mutableStateOf<EventType>(parsed.event.eventType) }
    val selectedDateMillis = remember(parsed) { mutableStateOf<Long?>(null) }
    val adjustedParsed = remember(parsed) { mutableStateOf(parsed) }
    val showDatePicker = remember(parsed) { mutableStateOf(false) }
    val matchStates = remember(parsed) { mutableStateOf(emptyList<MatchCheckState>()) }
    val roster = remember(parsed) { mutableStateOf(emptyList<RosterRow>()) }
    LaunchedEffect(parsed) {
        roster.value = viewModel.roster()
        matchStates.value = matchStatesFor(parsed.members, roster.value)
    }
    ImportPreviewDialogScaffold(
        onDismiss, parsed, viewModel, pendingId, { onDone() }, scope, name, nameError, eventType, todayMillis,
        selectedDateMillis, adjustedParsed, showDatePicker, matchStates, roster,
    )
}
