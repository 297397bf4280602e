/*
 * Settings for the OCR model server: base URL, API key and model name, with a list of models
 * fetched from the server to pick from. OcrSettingsViewModel seeds its state from OcrClient's
 * SharedPreferences, saves each edit at once, and fetches the model list on the IO dispatcher. The
 * screen collects uiState, draws the two server fields itself, and hands the model card to
 * OcrSettingsScreenContent together with the shared State and the menu-open flag. Helpers that
 * return composable lambdas read state.value when they run, so they reflect the latest state.
 */
package com.galdetra.ui.settings

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galdetra.service.OcrClient
import com.galdetra.ui.components.BackTopBar
import com.galdetra.ui.components.CocCard
import com.galdetra.ui.components.SectionTitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only baseUrl, apiKey and model are persisted; the other fields start fresh with each view model.
 * A null modelsError means no error.
 */
data class OcrUiState(
    val baseUrl: String = "",
    val apiKey: String = "",
    val model: String = "",
    val fetchedModels: List<String> = emptyList(),
    val modelFilter: String = "",
    val isLoadingModels: Boolean = false,
    val modelsError: String? = null,
)

/** OCR model server settings, saved in SharedPreferences as they are edited. */
class OcrSettingsViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The initial state reads the three keys from these preferences, and a missing value becomes
     * an empty string.
     */
    private val prefs = OcrClient.prefs(app)
    private val _uiState = MutableStateFlow(
        OcrUiState(
            baseUrl = prefs.getString(OcrClient.KEY_URL, "").orEmpty(),
            apiKey = prefs.getString(OcrClient.KEY_API_KEY, "").orEmpty(),
            model = prefs.getString(OcrClient.KEY_MODEL, "").orEmpty(),
        )
    )
    /**
     * Read-only view of _uiState; every change goes through the setters below.
     */
    val uiState: StateFlow<OcrUiState> = _uiState

    /**
     * apply updates memory at once and writes to disk in the background, so saving on each
     * keystroke does not block.
     */
    private fun save(key: String, value: String) = prefs.edit().putString(key, value).apply()

    /**
     * Each setter saves before it updates the state. Text fields call the setters on every change.
     */
    fun setBaseUrl(value: String) { save(OcrClient.KEY_URL, value); _uiState.update { it.copy(baseUrl = value) } }
    fun setApiKey(value: String) { save(OcrClient.KEY_API_KEY, value); _uiState.update { it.copy(apiKey = value) } }
    fun setModel(value: String) { save(OcrClient.KEY_MODEL, value); _uiState.update { it.copy(model = value) } }
    /**
     * The filter lives only in UI state and is never saved.
     */
    fun setModelFilter(value: String) = _uiState.update { it.copy(modelFilter = value) }

    fun fetchModels() {
        // The loading flag is set and the old error cleared before the coroutine starts, so the
        // button label changes at once.
        _uiState.update { it.copy(isLoadingModels = true, modelsError = null) }
        viewModelScope.launch {
            // runCatching sends any exception from models() to the failure branch. That branch
            // empties the list and stores the message after the 获取模型失败 prefix.
            runCatching { withContext(Dispatchers.IO) { OcrClient.models(getApplication()) } }
                .onSuccess { models -> _uiState.update { it.copy(fetchedModels = models, isLoadingModels = false) } }
                .onFailure { e ->
                    _uiState.update { it.copy(fetchedModels = emptyList(), isLoadingModels = false, modelsError = "获取模型失败：${e.message}") }
                }
        }
    }
}

/**
 * Returns a composable lambda rather than being a composable. Reading state.value inside means the
 * label follows the loading flag.
 */
internal fun OcrSettingsFetchButtonLabel(state: State<OcrUiState>): @Composable RowScope.() -> Unit = {
    Text(if (state.value.isLoadingModels) "获取中…" else "获取模型列表")
}

internal fun OcrSettingsModelFilterPlaceholder(): @Composable () -> Unit = { Text("筛选模型") }

internal fun OcrSettingsModelFilterIcon(): @Composable () -> Unit = { Icon(Icons.Filled.Search, contentDescription = null) }

/**
 * A blank model shows a muted 选择模型 prompt; otherwise the model name is shown in onSurface color.
 */
internal fun OcrSettingsModelSurfaceContent(state: State<OcrUiState>): @Composable () -> Unit = {
    Row(Modifier.padding(horizontal = 14.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            state.value.model.ifBlank { "选择模型" },
            modifier = Modifier.weight(1f),
            color = if (state.value.model.isBlank()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
        )
        Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
    }
}

/** The fetched models that contain the filter text; picking one sets the model and closes the menu. */
internal fun OcrSettingsModelMenuContent(
    viewModel: OcrSettingsViewModel,
    modelExpanded: MutableState<Boolean>,
    state: State<OcrUiState>,
): @Composable ColumnScope.() -> Unit = {
    state.value.fetchedModels.filter { it.contains(state.value.modelFilter.trim(), ignoreCase = true) }.forEach { model ->
        DropdownMenuItem(
            text = { Text(model) },
            onClick = {
                viewModel.setModel(model)
                modelExpanded.value = false
            },
        )
    }
}

internal fun OcrSettingsModelNameLabel(): @Composable () -> Unit = { Text("模型名称") }

internal fun OcrSettingsModelNamePlaceholder(): @Composable () -> Unit = { Text("手动输入模型名称") }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OcrSettingsScreen(onBack: () -> Unit) {
    // viewModel() scopes the instance to the current ViewModelStoreOwner, so state survives
    // configuration changes.
    val viewModel: OcrSettingsViewModel = viewModel()
    // Keeps the State object rather than its value, so the helpers can be given it and read the
    // latest value.
    val state = viewModel.uiState.collectAsState()
    // Whether the model menu is open; it is remembered in composition and starts closed.
    val modelExpanded = remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            BackTopBar("识图模型", onBack)
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = 20.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SectionTitle("服务器")
            CocCard {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = state.value.baseUrl,
                        onValueChange = viewModel::setBaseUrl,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("服务器地址") },
                        placeholder = { Text("http://主机:端口/v1") },
                        singleLine = true,
                    )
                    // The key is masked on screen only; the value passed to setApiKey is
                    // unchanged.
                    OutlinedTextField(
                        value = state.value.apiKey,
                        onValueChange = viewModel::setApiKey,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("API Key") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                }
            }
            SectionTitle("模型")
            // OcrSettingsScreenContent returns a lambda that is invoked immediately inside the
            // card, with the shared State and the menu-open flag.
            CocCard { OcrSettingsScreenContent(viewModel, state, modelExpanded)() }
        }
    }
}
