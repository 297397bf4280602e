/*
 * Shows a clear icon only while the shared query text is non-empty; tapping it sets the query to
 * an empty string, which recomposes this and hides the button.
 */
package com.galdetra.ui.members

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

internal class ClearQueryButton(
    private val query: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val q by query

        if (q.isNotEmpty()) {
            // Remembered so recompositions reuse the same click lambda while the button stays
            // visible.
            val onClear = remember { { query.value = "" } }

            IconButton(onClick = onClear) { Icon(Icons.Default.Clear, contentDescription = "清空") }
        }
    }
}
