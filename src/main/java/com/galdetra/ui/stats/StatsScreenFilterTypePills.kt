/*
 * Renders one selectable pill for each view that StatsView.forType returns for the type filter at
 * editTypeIndex. Tapping a pill writes that view into editView, which also drives which pill is
 * highlighted.
 */
package com.galdetra.ui.stats

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.galdetra.ui.components.FilterPill

internal class StatsScreenFilterTypePills(
    private val editTypeIndex: MutableIntState,
    private val editView: MutableState<StatsView>,
) {
    @Composable
    fun FlowRowScope.Content() {
    // editTypeIndex must lie within TypeFilter.entries, otherwise this lookup throws.
    val filter = TypeFilter.entries[editTypeIndex.intValue]
    StatsView.forType(filter).forEach { view ->
        FilterPill(view.label, editView.value == view, onClick = { editView.value = view })
    }
    }
}
