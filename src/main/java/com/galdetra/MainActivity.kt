/*
 * Starts the single activity. It reads a theme style saved under "theme_style" in the private
 * "settings" preferences and keeps it in Compose state around the whole navigation graph. It then
 * maps string routes to screens. The home route's callbacks build route strings that must fit the
 * templates registered below, so a changed path or argument order has to be changed on both sides.
 * Only the appearance route changes the theme: it updates the state, which recomposes
 * GaldeTraTheme at once, and writes the name back to preferences.
 */
package com.galdetra

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galdetra.ui.AboutRouteContent
import com.galdetra.ui.AppearanceRouteContent
import com.galdetra.ui.CaptureRouteContent
import com.galdetra.ui.DataRouteContent
import com.galdetra.ui.EventDetailRoute
import com.galdetra.ui.GeneralRouteContent
import com.galdetra.ui.ImportRoute
import com.galdetra.ui.LeagueSeasonRoute
import com.galdetra.ui.OcrBatchRoute
import com.galdetra.ui.OcrSettingsRouteContent
import com.galdetra.ui.PendingImportRoute
import com.galdetra.ui.SettingsRouteContent
import com.galdetra.ui.StatsRoute
import com.galdetra.ui.UpdateSettingsRoute
import com.galdetra.ui.eventlist.EventListScreen
import com.galdetra.ui.members.MemberManageScreen
import com.galdetra.ui.sync.SyncScreen
import com.galdetra.ui.theme.GaldeTraTheme
import com.galdetra.ui.theme.ThemeStyle

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("settings", Context.MODE_PRIVATE)
        setContent {
            // remember keeps the choice across recompositions but not across activity recreation.
            // After recreation the style is read again from preferences, which hold the latest
            // choice. A missing or unknown stored name matches no entry and falls back to CLASSIC.
            var themeStyle by remember {
                mutableStateOf(
                    ThemeStyle.entries.firstOrNull { it.name == prefs.getString("theme_style", null) }
                        ?: ThemeStyle.CLASSIC
                )
            }
            GaldeTraTheme(themeStyle) {
                val nav = rememberNavController()
                NavHost(navController = nav, startDestination = "home") {
                    composable("home") {
                        // For example, onOpenSeason(y, m, 1) navigates to "season/y/m/1", which
                        // matches the "season/{year}/{month}/{match}" template registered below.
                        EventListScreen(
                            onOpenEvent = { nav.navigate("detail/$it") },
                            onImport = { nav.navigate("import") },
                            onOpenSeason = { year, month, match -> nav.navigate("season/$year/$month/$match") },
                            onOpenPending = { nav.navigate("pending/$it") },
                            onOpenStats = { nav.navigate("stats") },
                            onOpenMembers = { nav.navigate("members") },
                            onOpenSettings = { nav.navigate("settings") },
                        )
                    }
                    composable("members") { MemberManageScreen(onBack = { nav.popBackStack() }) }
                    // Each route type is built with the controller and then called with the
                    // composable's AnimatedContentScope receiver and its NavBackStackEntry, which
                    // carries path arguments such as eventId.
                    composable("detail/{eventId}") { EventDetailRoute(nav)(this, it) }
                    composable("import") { ImportRoute(nav)(this, it) }
                    composable("pending/{pendingId}") { PendingImportRoute(nav)(this, it) }
                    composable("season/{year}/{month}/{match}") { LeagueSeasonRoute(nav)(this, it) }
                    composable("stats") { StatsRoute(nav)(this, it) }
                    composable("settings") { SettingsRouteContent(nav).invoke(this, it) }
                    composable("settings/appearance") {
                        AppearanceRouteContent(nav, themeStyle) { style ->
                            themeStyle = style
                            // The state is set first so the theme changes on this frame. apply()
                            // writes asynchronously, and the stored value is the enum name that
                            // the lookup in the remember block compares against.
                            prefs.edit().putString("theme_style", style.name).apply()
                        }.invoke(this, it)
                    }
                    composable("settings/data") { DataRouteContent(nav).invoke(this, it) }
                    composable("settings/capture") { CaptureRouteContent(nav).invoke(this, it) }
                    composable("settings/general") { GeneralRouteContent(nav).invoke(this, it) }
                    composable("settings/about") { AboutRouteContent(nav).invoke(this, it) }
                    composable("settings/ocr") { OcrSettingsRouteContent(nav).invoke(this, it) }
                    composable("sync") { SyncScreen(onBack = { nav.popBackStack() }) }
                    composable("update_settings") { UpdateSettingsRoute(nav)(this, it) }
                    composable("ocr_batch") { OcrBatchRoute(nav)(this, it) }
                }
            }
        }
    }
}
