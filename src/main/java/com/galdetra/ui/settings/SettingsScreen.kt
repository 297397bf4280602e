/*
 * Root settings menu plus the shared page frame and the clickable entry card that the settings
 * pages are built from.
 */
package com.galdetra.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galdetra.ui.components.BackTopBar
import com.galdetra.ui.components.CocCard

/**
 * Each entry only calls its navigation lambda; the order here is the order on screen.
 */
@Composable
fun SettingsScreen(
    onNavigateAppearance: () -> Unit,
    onNavigateData: () -> Unit,
    onNavigateCapture: () -> Unit,
    onNavigateGeneral: () -> Unit,
    onNavigateAbout: () -> Unit,
    onNavigateOcr: () -> Unit,
) {
    // A null onBack makes this the top page, with no way back from it.
    SettingsPage("设置", null) {
        SettingsEntry("外观", onNavigateAppearance)
        SettingsEntry("数据", onNavigateData)
        SettingsEntry("截图", onNavigateCapture)
        SettingsEntry("通用", onNavigateGeneral)
        SettingsEntry("关于", onNavigateAbout)
        SettingsEntry("识图模型", onNavigateOcr)
    }
}

/** Page frame of the settings screens; the back icon shows only when onBack is given. */
@Composable
internal fun SettingsPage(title: String, onBack: (() -> Unit)?, content: @Composable ColumnScope.() -> Unit) {
    // The Scaffold padding comes first so content clears the top bar. The 16dp padding sits inside
    // the scroll, so it scrolls with the content.
    Scaffold(
        topBar = {
            BackTopBar(title, onBack)
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

@Composable
internal fun SettingsEntry(text: String, onClick: () -> Unit) {
    // clickable is on the card's modifier, so the whole card is the tap target.
    CocCard(Modifier.clickable(onClick = onClick)) { Text(text, style = MaterialTheme.typography.bodyLarge) }
}
