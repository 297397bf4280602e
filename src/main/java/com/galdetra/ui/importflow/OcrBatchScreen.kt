package com.galdetra.ui.importflow

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galdetra.ui.components.BackTopBar
import com.galdetra.service.OcrBatchService
import java.io.File

/** Picks screenshots, copies them into filesDir/screenshots and hands them to OcrBatchService. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OcrBatchScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Copied on the main thread (a few screenshots), so onBack runs where navigation must.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        val dir = File(context.filesDir, "screenshots").apply { mkdirs() }
        val paths = uris.mapIndexed { i, uri ->
            val ext = context.contentResolver.getType(uri)?.substringAfter('/') ?: "png"
            val file = File(dir, "ocr_${System.currentTimeMillis()}_$i.$ext")
            context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            file.absolutePath
        }
        OcrBatchService.start(context, paths, null)
        onBack()
    }
    Scaffold(
        topBar = {
            BackTopBar("后台识图", onBack)
        },
    ) { padding ->
        Column(Modifier.padding(padding).padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                "选择战报截图，识别在后台进行；完成后在首页打开导入，失败可重试。",
                style = MaterialTheme.typography.bodyMedium,
            )
            Button(onClick = { launcher.launch("image/*") }, modifier = Modifier.fillMaxWidth()) { Text("选择截图") }
        }
    }
}
