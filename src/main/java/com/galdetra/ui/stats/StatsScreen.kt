/*
 * Monthly statistics screen backed by StatsViewModel, with filter pills for month, event type and
 * recent count, and a content area whose view can change. The filter indices live in remembered
 * state, and a LaunchedEffect keyed on them calls vm.load whenever one changes; results come back
 * through the view model's fields. The tab composables below render the overview, the member
 * ranking, missed attacks and top members. When detailPlayer is set, a dialog lists that player's
 * per-event details.
 */
package com.galdetra.ui.stats

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galdetra.data.model.Attack
import com.galdetra.domain.MemberMonthlyStat
import com.galdetra.domain.StatsOverview
import com.galdetra.ui.components.BackTopBar
import com.galdetra.ui.components.CocCard
import com.galdetra.ui.components.FilterPill

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun StatsScreen(onBack: () -> Unit, onOpenEvent: (String) -> Unit) {
    val vm: StatsViewModel = viewModel()
    // Every filter starts at 0: the first month label and the first TypeFilter entry. recentN is
    // passed to load as it is.
    val monthIndex = remember { mutableIntStateOf(0) }
    val typeIndex = remember { mutableIntStateOf(0) }
    val recentN = remember { mutableIntStateOf(0) }
    // Which content view is shown, starting on OVERVIEW; the type pills also receive it.
    val view = remember { mutableStateOf(StatsView.OVERVIEW) }
    val detailPlayer = remember { mutableStateOf<MemberMonthlyStat?>(null) }
    // Keyed on all three values, so the effect restarts whenever any one of them changes.
    LaunchedEffect(monthIndex.intValue, typeIndex.intValue, recentN.intValue) {
        // typeIndex is an index into TypeFilter.entries; the pills only ever set valid ordinals.
        vm.load(monthIndex.intValue, TypeFilter.entries[typeIndex.intValue], recentN.intValue)
    }
    Scaffold(
        topBar = {
            BackTopBar("月度统计", onBack)
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // The filter rows appear only once there is at least one month; before that, only the
            // content box shows.
            if (vm.availableMonths.value.isNotEmpty()) {
                val gap = Arrangement.spacedBy(8.dp)
                FlowRow(horizontalArrangement = gap) {
                    // monthIndex is a position in availableMonths, not a month number.
                    vm.availableMonths.value.forEachIndexed { i, label ->
                        FilterPill(label, monthIndex.intValue == i, onClick = { monthIndex.intValue = i })
                    }
                }
                FlowRow(horizontalArrangement = gap) {
                    TypeFilter.entries.forEach { t ->
                        FilterPill(t.label, typeIndex.intValue == t.ordinal, onClick = { typeIndex.intValue = t.ordinal })
                    }
                }
                // with brings the returned helper into scope so its Content() can be called inside
                // the FlowRow.
                FlowRow(horizontalArrangement = gap) { with(StatsScreenTimeOptionPills(recentN)) { Content() } }
                FlowRow(horizontalArrangement = gap) { with(StatsScreenFilterTypePills(typeIndex, view)) { Content() } }
            }
            // weight(1f) gives the content box all the height left below the pills.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                with(
                    StatsScreenBoxContent(
                        TypeFilter.entries[typeIndex.intValue], onOpenEvent, vm.availableMonths, vm.loading, view,
                        vm.overview, vm.eventSummaries, vm.memberStats, detailPlayer, vm.recentMissed, vm.topMembers,
                    )
                ) { Content() }
            }
        }
    }
    // The dialog shows while a player is selected; dismissing it or tapping 关闭 clears the
    // selection.
    detailPlayer.value?.let { p ->
        AlertDialog(
            onDismissRequest = { detailPlayer.value = null },
            title = { Text(p.playerName) },
            text = {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Details are looked up by player name; a name with no entry shows an empty
                    // list.
                    items(vm.details[p.playerName].orEmpty()) { d ->
                        Column {
                            Text(d.eventName, style = MaterialTheme.typography.titleSmall)
                            Text(
                                "★ ${d.stars} · " + d.attacks.filterIsInstance<Attack>()
                                    .joinToString(" / ") { "${it.destructionPercentage}%" },
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { detailPlayer.value = null }) { Text("关闭") } },
        )
    }
}

/**
 * The first item is the totals card for the current type filter. Then comes one card per event
 * summary, and tapping it passes that eventId to onOpenEvent.
 */
@Composable
fun OverviewTab(
    overview: StatsOverview,
    summaries: List<EventSummary>,
    typeFilter: TypeFilter,
    modifier: Modifier,
    onOpenEvent: (String) -> Unit,
) {
    LazyColumn(modifier, contentPadding = PaddingValues(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            CocCard(Modifier.fillMaxWidth()) {
                Text("${typeFilter.label} · ${overview.eventCount} 场", style = MaterialTheme.typography.titleMedium)
                Text("总星数 ${overview.totalStars}")
                Text("出攻 ${overview.attacksUsed}/${overview.attacksAvailable}")
                // Formatted to one decimal in the default locale; for example, 87.26 shows as
                // 87.3.
                Text("平均破坏 ${"%.1f".format(overview.avgDestruction)}%")
            }
        }
        // eventId is the key, so it must be unique within summaries.
        items(summaries, key = { it.eventId }) { s ->
            CocCard(Modifier.fillMaxWidth().clickable { onOpenEvent(s.eventId) }) {
                Text(s.eventName, style = MaterialTheme.typography.titleSmall)
                Text(
                    "★ ${s.stars} · 破坏 ${s.destruction} · 出攻 ${s.attacksUsed}/${s.attacksAvailable}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
fun MembersTab(stats: List<MemberMonthlyStat>, modifier: Modifier, onSelectPlayer: (MemberMonthlyStat) -> Unit) {
    LazyColumn(modifier, contentPadding = PaddingValues(vertical = 8.dp)) {
        // The rank is the position in stats plus one; the ordering itself comes from whoever built
        // the list.
        itemsIndexed(stats, key = { _, s -> s.playerName }) { i, s ->
            Column(Modifier.fillMaxWidth().clickable { onSelectPlayer(s) }.padding(vertical = 10.dp)) {
                Text("${i + 1}. ${s.playerName}", style = MaterialTheme.typography.titleSmall)
                Text(
                    "★ ${s.totalStars} · 平均破坏 ${s.avgDestruction()}% · 出攻 ${s.attacksUsed}/${s.attacksAvailable}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
fun MissedTab(missed: List<MemberStat>, modifier: Modifier) {
    // An empty list shows a centered message instead of an empty LazyColumn.
    if (missed.isEmpty()) {
        Box(modifier, contentAlignment = Alignment.Center) {
            Text("没有成员缺攻", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    } else {
        LazyColumn(modifier, contentPadding = PaddingValues(vertical = 8.dp)) {
            // The player name is the key, so each name may appear only once.
            items(missed, key = { it.playerName }) {
                Text("${it.playerName} 缺攻 ${it.missed} 次", Modifier.padding(vertical = 10.dp))
            }
        }
    }
}

@Composable
fun TopMembersTab(top: List<TopMemberStat>, modifier: Modifier) {
    LazyColumn(modifier, contentPadding = PaddingValues(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // There is no key, so items are tracked by position and titles may repeat.
        items(top) { t ->
            CocCard(Modifier.fillMaxWidth()) {
                Text(t.title, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text("${t.playerName} · ${t.value}", style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}
