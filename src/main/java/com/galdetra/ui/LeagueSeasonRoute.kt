/*
 * Turns the year, month and match string arguments into integers for LeagueSeasonScreen and pops
 * the stack on back.
 */
package com.galdetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galdetra.ui.season.LeagueSeasonScreen

class LeagueSeasonRoute(private val nav: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing or non-numeric string falls back to 0: "12" gives 12, while "x" or no argument
        // gives 0.
        val year = entry.arguments?.getString("year")?.toIntOrNull() ?: 0
        val month = entry.arguments?.getString("month")?.toIntOrNull() ?: 0
        // Match defaults to 1 rather than 0 and is passed on as matchIndex.
        val match = entry.arguments?.getString("match")?.toIntOrNull() ?: 1

        LeagueSeasonScreen(
            year = year,
            month = month,
            matchIndex = match,
            onBack = {
                nav.popBackStack()
            },
        )
    }
}
