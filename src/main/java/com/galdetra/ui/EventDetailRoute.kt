/*
 * Renders the event detail destination: reads the eventId argument from the back-stack entry and
 * shows EventDetailScreen for it, popping the stack on back.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galdetra.ui.detail.EventDetailScreen

class EventDetailRoute(private val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing argument becomes an empty string instead of throwing.
        val eventId =
            entry.arguments?.getString("eventId")
                ?: ""

        EventDetailScreen(
            eventId = eventId,
            onBack = {
                nav.popBackStack()
            },
        )
    }
}
