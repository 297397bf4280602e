/*
 * Shows UpdateSettingsScreen as a navigation destination, reading no arguments, with its back
 * action popping the stack to the previous entry.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galdetra.ui.settings.UpdateSettingsScreen

class UpdateSettingsRoute(private val nav: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        UpdateSettingsScreen(
            onBack = {
                nav.popBackStack()
            },
        )
    }
}
