/*
 * Reads the text behind a content Uri on the IO dispatcher, stores it in csvText, then passes it
 * to doParseCsv. Any read failure is caught and written to errorMsg instead.
 */
package com.galdetra.ui.importflow

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.galdetra.domain.model.SeasonEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 内部帮助函数：读取并解析 CSV 文件内容。
 */
suspend fun loadCsvFile(
    scope: CoroutineScope,
    context: Context,
    uri: Uri,
    csvText: MutableState<String>,
    viewModel: ImportViewModel,
    eventType: MutableState<String>,
    parsedEvent: MutableState<SeasonEvent?>,
    errorMsg: MutableState<String>,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            // A null stream or reader becomes an empty string, which is stored and parsed rather
            // than reported as an error.
            context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() } ?: ""
        }
    }.onSuccess { text ->
        csvText.value = text
        doParseCsv(scope, viewModel, eventType, parsedEvent, errorMsg, text)
    }.onFailure { e ->
        errorMsg.value = "读取文件失败：${e.message}"
    }
}
