/*
 * General settings page with a link to update settings, plus update-settings and capture pages
 * that show only their title bar.
 */
package com.galdetra.ui.settings

import androidx.compose.runtime.Composable

@Composable
fun GeneralScreen(onBack: () -> Unit, onNavigateUpdate: () -> Unit) {
    SettingsPage("通用", onBack) {
        SettingsEntry("更新设置", onNavigateUpdate)
    }
}

@Composable
fun UpdateSettingsScreen(onBack: () -> Unit) {
    SettingsPage("更新设置", onBack) {}
}

@Composable
fun CaptureScreen(onBack: () -> Unit) {
    SettingsPage("截图", onBack) {}
}
