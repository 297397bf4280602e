/*
 * Renders one pill per fixed count option, and tapping a pill sets editRecentN to its number.
 */
package com.galdetra.ui.stats

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import com.galdetra.ui.components.FilterPill

internal class StatsScreenTimeOptionPills(
    private val editRecentN: MutableIntState,
) {
    @Composable
    fun FlowRowScope.Content() {
    // A pill shows as selected when its number equals editRecentN, so any value other than 0, 3 or
    // 7 leaves no pill selected.
    val timeOptions = listOf(0 to "当月全部", 3 to "近3次", 7 to "近7次")
    timeOptions.forEach { (n, label) ->
        FilterPill(label, selected = editRecentN.intValue == n, onClick = { editRecentN.intValue = n })
    }
    }
}
