/*
 * Shows a row with a copy button and a close button. The copy button puts the prompt on the system
 * clipboard and shows a short toast. The close button hides the dialog by setting the shared
 * showPromptDialog state to false.
 */
package com.galdetra.ui.importflow

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment

@Composable
fun ImportPromptButtons(
    clipboard: ClipboardManager,
    formatLabel: String,
    prompt: String,
    context: Context,
    showPromptDialog: MutableState<Boolean>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(
            onClick = remember(clipboard, formatLabel, prompt, context) { {
                clipboard.setPrimaryClip(ClipData.newPlainText("$formatLabel 识别提示词", prompt))
                Toast.makeText(context, "$formatLabel 提示词已复制", Toast.LENGTH_SHORT).show()
            } },
            content = { Text("📋") },
        )
        TextButton(onClick = remember { { showPromptDialog.value = false } }, content = { Text("关闭") })
    }
}
