/*
 * Shows the app logo, the app name and the installed version name on a settings page.
 */
package com.galdetra.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galdetra.R

@Composable
fun AboutScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    // A null versionName is shown as empty. The package lookup is not remembered, so it runs on
    // every composition.
    val version = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName.orEmpty()
    SettingsPage("关于", onBack) {
        Image(painterResource(R.drawable.ic_app_logo), contentDescription = null, modifier = Modifier.size(72.dp))
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleLarge)
        Text("版本 $version")
    }
}
