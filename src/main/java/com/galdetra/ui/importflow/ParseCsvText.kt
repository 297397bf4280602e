package com.galdetra.ui.importflow

import androidx.compose.runtime.MutableState

/** CSV 解析：联赛按 1 个槽位，其余按 2 个槽位，返回解析结果 */
suspend fun parseCsvText(viewModel: ImportViewModel, text: String, eventType: MutableState<String>) =
    viewModel.parseCsv(text, eventType.value, if (eventType.value == "league") 1 else 2)
