/*
 * Shows one league match: its rounds as cards, then each player's stars and attack usage summed
 * over those rounds. produceState loads the data straight from the war DAO once for each year,
 * month and match, so database changes made while the screen is open do not appear. Rounds are
 * chosen by decoding eventRound.
 */
package com.galdetra.ui.season

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galdetra.GaldeTraApplication
import com.galdetra.data.db.MemberEntity
import com.galdetra.data.db.WarEventEntity
import com.galdetra.ui.components.BackTopBar
import com.galdetra.ui.components.CocCard
import com.galdetra.ui.components.SectionTitle

/** The rounds of one league season (eventRound = yyyymm*100 + match*10 + round) and its members' sums. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeagueSeasonScreen(year: Int, month: Int, matchIndex: Int, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val season by produceState(emptyList<WarEventEntity>() to emptyList<MemberEntity>(), year, month, matchIndex) {
        val dao = (ctx.applicationContext as GaldeTraApplication).repository.warDao
        // The key is eventRound without its round digit. For year 2024, month 5 and match 2, the
        // key is (202405)*10 + 2 = 2024052. Round 3 is stored as 20240523, and 20240523/10 =
        // 2024052. This only holds while match and round are single digits.
        val key = (year * 100 + month) * 10 + matchIndex
        // Every event is loaded and filtered in memory; only events of type "league" can match.
        val rounds = dao.getAllEvents().filter { it.eventType == "league" && it.eventRound / 10 == key }
            .sortedBy { it.eventRound % 10 }
        // This single assignment is the only emission. Until it happens, the pair of empty lists
        // is rendered.
        value = rounds to dao.getMembersByEventIds(rounds.map { it.eventId })
    }
    val (rounds, members) = season
    // Member rows are grouped by player name across rounds. "used" counts attacks with destruction
    // above 0, set against all attack records. For example, rounds with attacks [50, 0] and [100]
    // give 2/3.
    val results = members.groupBy { it.playerName }.map { (name, ms) ->
        val used = ms.sumOf { m -> m.attacks.count { it.destructionPercentage > 0 } }
        Triple(name, ms.sumOf { it.totalStars }, "$used/${ms.sumOf { it.attacks.size }}")
    }.sortedByDescending { it.second }
    Scaffold(
        topBar = {
            BackTopBar("${year}年${month}月 第${matchIndex}场", onBack)
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { SectionTitle("轮次") }
            // eventId is the item key, and LazyColumn throws on duplicate keys.
            items(rounds, key = { it.eventId }) { e ->
                CocCard(Modifier.fillMaxWidth()) {
                    // The round number is the last digit of eventRound.
                    Text("第${e.eventRound % 10}轮 · ${e.eventName}", style = MaterialTheme.typography.titleSmall)
                    Text("★ ${e.clanTotalStars} · 破坏 ${e.clanTotalDestruction}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            item { SectionTitle("成员战绩") }
            // The player name is a unique key here because results come from groupBy.
            items(results, key = { it.first }) { (name, stars, attacks) ->
                Text("$name · ★ $stars · 出攻 $attacks", Modifier.padding(vertical = 6.dp))
            }
        }
    }
}
