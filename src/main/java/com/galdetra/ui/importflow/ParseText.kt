package com.galdetra.ui.importflow

/** 文本解析，返回解析结果 */
suspend fun parseText(viewModel: ImportViewModel, text: String) =
    viewModel.parse(text)
