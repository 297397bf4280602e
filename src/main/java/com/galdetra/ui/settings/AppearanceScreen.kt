/*
 * Theme picker with one radio row for each ThemeStyle entry; the row equal to themeStyle is shown
 * as selected. The picker holds no state: the selection moves only when the caller passes the new
 * style back in.
 */
package com.galdetra.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galdetra.ui.components.CocCard
import com.galdetra.ui.theme.ThemeStyle

@Composable
fun AppearanceScreen(onBack: () -> Unit, themeStyle: ThemeStyle, onThemeChange: (ThemeStyle) -> Unit) {
    SettingsPage("外观", onBack) {
        CocCard {
            ThemeStyle.entries.forEach { style ->
                Row(Modifier.clickable { onThemeChange(style) }, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = style == themeStyle, onClick = { onThemeChange(style) })
                    Text(style.label)
                }
            }
        }
    }
}
