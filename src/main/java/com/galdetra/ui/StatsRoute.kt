/*
 * Shows StatsScreen, popping the stack on back and pushing a detail route when an event is opened.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galdetra.ui.stats.StatsScreen

class StatsRoute(private val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The id is interpolated into the route, so id 42 navigates to detail/42.
        StatsScreen(
            onBack = {
                nav.popBackStack()
            },
            onOpenEvent = { eventId ->
                nav.navigate("detail/$eventId")
            },
        )
    }
}
