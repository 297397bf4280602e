/*
 * Builds the statistics screen's data for one month of stored wars and league rounds. load reads
 * events and their member rows from the war DAO and narrows them by month, type and recency. It
 * then fills Compose state with clan totals, per-event summaries, per-player totals, missed-attack
 * counts and three leader cards. monthOf turns event timestamps into month ranges, and TypeFilter
 * picks which stored event type counts. loading is true from the start of load until every state
 * value has been replaced.
 */
package com.galdetra.ui.stats

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.galdetra.GaldeTraApplication
import com.galdetra.data.db.MemberEntity
import com.galdetra.domain.MemberMonthlyStat
import com.galdetra.domain.StatsOverview
import java.util.Calendar

/**
 * A null eventType means no filtering; WAR and LEAGUE keep only events whose stored type string
 * equals theirs exactly.
 */
enum class TypeFilter(val label: String, val eventType: String?) {
    ALL("全部", null), WAR("部落战", "war"), LEAGUE("联赛", "league")
}

enum class StatsView(val label: String) {
    OVERVIEW("概览"), RANKING("排行"), WARNING("缺攻预警"), TOP("明星成员");

    companion object {
        /**
         * LEAGUE gets no TOP view; every other filter gets all four views, in declaration order.
         */
        fun forType(filter: TypeFilter): List<StatsView> =
            if (filter == TypeFilter.LEAGUE) listOf(OVERVIEW, RANKING, WARNING) else entries
    }
}

data class EventSummary(
    val eventId: String,
    val eventName: String,
    val stars: Int,
    val destruction: String,
    val attacksUsed: Int,
    val attacksAvailable: Int,
)

/** A member who left [missed] attacks unused. */
data class MemberStat(val playerName: String, val missed: Int)

data class TopMemberStat(val title: String, val playerName: String, val value: String)

/**
 * Zero used attacks give 0 instead of a division by zero; e.g. 190 total destruction over 2 used
 * attacks gives 95.
 */
internal fun MemberMonthlyStat.avgDestruction() = if (attacksUsed == 0) 0 else totalDestruction / attacksUsed

/**
 * An attack counts as used only with destruction above 0, so 0% entries still count towards
 * available attacks but not towards used ones.
 */
private fun MemberEntity.used() = attacks.filter { it.destructionPercentage > 0 }

/**
 * Truncates to midnight on the first of the month in the device's default time zone; e.g. a time
 * on 10 March 2026 gives label 2026年3月, start 1 March 00:00 and end 1 April 00:00.
 */
private fun monthOf(ms: Long): MonthOption {
    val c = Calendar.getInstance().apply {
        timeInMillis = ms
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    val start = c.timeInMillis
    val year = c.get(Calendar.YEAR)
    // Calendar months count from 0, so March is 2 before the +1.
    val month = c.get(Calendar.MONTH) + 1
    // add rolls the year over, so December's end is 1 January of the next year.
    c.add(Calendar.MONTH, 1)
    return MonthOption(year, month, "${year}年${month}月", start, c.timeInMillis)
}

class StatsViewModel(app: Application) : AndroidViewModel(app) {
    private val dao = (app as GaldeTraApplication).repository.warDao
    val availableMonths = mutableStateOf<List<String>>(emptyList())
    val loading = mutableStateOf(true)
    val overview = mutableStateOf(StatsOverview())
    val eventSummaries = mutableStateOf<List<EventSummary>>(emptyList())
    val memberStats = mutableStateOf<List<MemberMonthlyStat>>(emptyList())
    val recentMissed = mutableStateOf<List<MemberStat>>(emptyList())
    val topMembers = mutableStateOf<List<TopMemberStat>>(emptyList())
    /**
     * Each player's per-event rows, keyed by player name and newest event first; replaced on every
     * load.
     */
    var details: Map<String, List<MemberEventDetail>> = emptyMap()
        private set

    /** Months come newest first; recentN > 0 keeps the newest recentN events of the month. */
    suspend fun load(monthIndex: Int, type: TypeFilter, recentN: Int) {
        loading.value = true
        // distinct keeps the first occurrence, so months follow the order the DAO returns events
        // in. monthIndex indexes this same list, which is also what availableMonths shows.
        val months = dao.getAllEvents().map { monthOf(it.createdAt) }.distinct()
        // An index past the list gives null, which leaves events empty and every result zero or
        // empty.
        val month = months.getOrNull(monthIndex)
        // Type filtering runs before take, so recentN counts only events of the chosen type, taken
        // from the front of the range query's order.
        val events = (month?.let { dao.getEventsInRange(it.startMs, it.endMs) } ?: emptyList())
            .filter { type.eventType == null || it.eventType == type.eventType }
            .let { if (recentN > 0) it.take(recentN) else it }
        val eventById = events.associateBy { it.eventId }
        // Members are fetched only for the kept events, so every member's eventId has an entry in
        // eventById, which the getValue calls below rely on.
        val members = dao.getMembersByEventIds(events.map { it.eventId })
        val byEvent = members.groupBy { it.eventId }
        val used = members.flatMap { it.used() }
        // Values in order: event count, clan stars, used attacks, all attack slots, and mean
        // destruction over used attacks only, which is 0.0 when there are none.
        overview.value = StatsOverview(
            events.size, events.sumOf { it.clanTotalStars }, used.size, members.sumOf { it.attacks.size },
            if (used.isEmpty()) 0.0 else used.map { it.destructionPercentage }.average(),
        )
        eventSummaries.value = events.map { e ->
            val ms = byEvent[e.eventId].orEmpty()
            EventSummary(e.eventId, e.eventName, e.clanTotalStars, e.clanTotalDestruction,
                ms.sumOf { it.used().size }, ms.sumOf { it.attacks.size })
        }
        // Grouping by name merges one player's rows across all kept events.
        val byName = members.groupBy { it.playerName }
        // Sorted by total stars, then by total destruction, both descending.
        val stats = byName.map { (name, ms) ->
            MemberMonthlyStat(name, ms.sumOf { it.totalStars },
                ms.sumOf { m -> m.used().sumOf { it.destructionPercentage } },
                ms.sumOf { it.used().size }, ms.sumOf { it.attacks.size })
        }.sortedWith(compareByDescending<MemberMonthlyStat> { it.totalStars }.thenByDescending { it.totalDestruction })
        // Each player's rows are sorted newest event first by the event's createdAt.
        details = byName.mapValues { (_, ms) ->
            ms.sortedByDescending { eventById.getValue(it.eventId).createdAt }.map { m ->
                val e = eventById.getValue(m.eventId)
                MemberEventDetail(e.eventName, e.eventType, m.totalStars, m.attacks)
            }
        }
        memberStats.value = stats
        // Only players with unused slots appear; e.g. 4 available and 3 used gives missed 1. The
        // largest gaps come first.
        recentMissed.value = stats.filter { it.attacksUsed < it.attacksAvailable }
            .map { MemberStat(it.playerName, it.attacksAvailable - it.attacksUsed) }
            .sortedByDescending { it.missed }
        // maxBy keeps the first of equal maxima, so a tie goes to the player ranked higher in the
        // star-sorted stats list.
        topMembers.value = if (stats.isEmpty()) emptyList() else listOf(
            stats.maxBy { it.totalStars }.let { TopMemberStat("星数最多", it.playerName, "${it.totalStars} 星") },
            stats.maxBy { it.avgDestruction() }.let { TopMemberStat("平均破坏最高", it.playerName, "${it.avgDestruction()}%") },
            stats.maxBy { it.attacksUsed }.let { TopMemberStat("出攻最多", it.playerName, "${it.attacksUsed} 次") },
        )
        // Month labels are set last, just before loading clears.
        availableMonths.value = months.map { it.label }
        loading.value = false
    }
}
