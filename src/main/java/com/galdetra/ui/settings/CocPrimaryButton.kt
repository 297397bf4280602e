/*
 * A Material3 Button restyled with the app's field shape, the accent container color and black
 * content. Every parameter is passed straight to Button, and the black content color does not
 * follow the theme.
 */
package com.galdetra.ui.settings

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.galdetra.ui.components.CocShape
import com.galdetra.ui.theme.cocColors

@Composable
fun CocPrimaryButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = CocShape.field,
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.cocColors.accent, contentColor = Color.Black),
    ) { Text(text) }
}
