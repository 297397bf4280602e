/*
 * Chooses what fills the stats box from shared Compose state. While availableMonths is empty, the
 * box shows a centered loading text or an empty state, depending on the loading flag. Once months
 * exist, it renders the tab that matches currentView. Each State is read through .value inside the
 * composable, so changes trigger recomposition. The ranking tab writes the tapped player into
 * detailPlayer for whoever owns that state, while currentTypeFilter is a plain value fixed when
 * the instance is built.
 */
package com.galdetra.ui.stats

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.galdetra.domain.MemberMonthlyStat
import com.galdetra.domain.StatsOverview
import com.galdetra.ui.components.EmptyState

internal class StatsScreenBoxContent(
    private val currentTypeFilter: TypeFilter,
    private val onOpenEvent: (String) -> Unit,
    private val availableMonths: State<List<String>>,
    private val loading: State<Boolean>,
    private val currentView: MutableState<StatsView>,
    private val overview: State<StatsOverview>,
    private val eventSummaries: State<List<EventSummary>>,
    private val memberStats: State<List<MemberMonthlyStat>>,
    private val detailPlayer: MutableState<MemberMonthlyStat?>,
    private val recentMissed: State<List<MemberStat>>,
    private val topMembers: State<List<TopMemberStat>>,
) {
    @Composable
    fun BoxScope.Content() {
        // Both empty-month checks run before the view switch, so no tab renders while
        // availableMonths is empty, whatever currentView holds. For example, empty months with
        // loading true show the loading text, and empty months with loading false show the empty
        // state.
        if (availableMonths.value.isEmpty() && loading.value) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Text("加载中…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else if (availableMonths.value.isEmpty() && !loading.value) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                EmptyState(title = "暂无战报数据", description = "导入战报后这里会生成月度复盘")
            }
        } else {
                // Every branch passes fillMaxSize, so the chosen tab takes the whole box.
                when (currentView.value) {
                    // Only this tab receives the type filter and the event-open callback.
                    StatsView.OVERVIEW -> OverviewTab(
                        overview.value, eventSummaries.value,
                        typeFilter = currentTypeFilter,
                        modifier = Modifier.fillMaxSize(),
                        onOpenEvent = onOpenEvent,
                    )
                    // Tapping a player stores its stat in detailPlayer; nothing here sets it back
                    // to null.
                    StatsView.RANKING -> MembersTab(
                        memberStats.value, Modifier.fillMaxSize(),
                        onSelectPlayer = { detailPlayer.value = it },
                    )
                    StatsView.WARNING -> MissedTab(recentMissed.value, Modifier.fillMaxSize())
                    StatsView.TOP -> TopMembersTab(topMembers.value, Modifier.fillMaxSize())
                }
        }
    }
}
