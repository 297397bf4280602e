/*
 * Exposes the member roster, the saved war history and a list of members who keep missing wars,
 * all as StateFlows, and passes roster edits to the repository's DAO. The single roster flow feeds
 * both members and departed, which are split on the active flag. history joins each event with its
 * member rows, and suspects combines members with history, so it is recomputed when either one
 * changes. Every flow starts eagerly with an empty list. Writes are fire-and-forget coroutines,
 * and their effects reach the UI only through the observed flows.
 */
package com.galdetra.ui.members

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galdetra.GaldeTraApplication
import com.galdetra.data.db.MemberEntity
import com.galdetra.data.db.MemberRosterEntity
import com.galdetra.data.db.WarEventEntity
import com.galdetra.domain.SuspectMember
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MemberManageViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The cast throws ClassCastException if the Application is not a GaldeTraApplication.
     */
    private val repo = (app as GaldeTraApplication).repository
    /**
     * This is the one roster source for both members and departed; each of them maps over the same
     * emission.
     */
    private val all = repo.rosterDao.observeAll()

    val members: StateFlow<List<MemberRosterEntity>> = all.map { l -> l.filter { it.active } }.keep(emptyList())
    val departed: StateFlow<List<MemberRosterEntity>> = all.map { l -> l.filterNot { it.active } }.keep(emptyList())

    /** 已保存的对战（新到旧）及各自的成员。 */
    val history: StateFlow<List<Pair<WarEventEntity, List<MemberEntity>>>> = repo.warDao.observeEvents().map { events ->
        val rows = repo.warDao.getMembersByEventIds(events.map { it.eventId }).groupBy { it.eventId }
        // An event with no member rows keeps an empty list and is not dropped. Newest-first order
        // matters because suspects counts from the head of this list.
        events.sortedByDescending { it.createdAt }.map { it to rows[it.eventId].orEmpty() }
    }.keep(emptyList())

    /** Active members absent from at least the two newest events in a row. */
    val suspects: StateFlow<List<SuspectMember>> = combine(members, history) { roster, events ->
        roster.map { m -> SuspectMember(m.name, events.takeWhile { (_, ms) -> ms.none { it.playerName == m.name } }.size) }
            .filter { it.absentCount >= 2 }
            .sortedByDescending { it.absentCount }
    }.keep(emptyList())

    /**
     * Collection starts when the view model is built and runs until viewModelScope is cancelled,
     * so a value is always there to read.
     */
    private fun <T> Flow<T>.keep(initial: T) = stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    /**
     * Launches in viewModelScope without switching dispatcher. Callers get no completion signal
     * and no result.
     */
    private fun io(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }

    fun importNames(text: String) = io {
        // Each non-blank line, trimmed, becomes one entry, and repeats within the text collapse.
        // For example, "A\n A \n\nB" inserts A and B. Clashes with names already stored are left
        // to insertAll.
        repo.rosterDao.insertAll(text.lines().map { it.trim() }.filter { it.isNotEmpty() }.distinct().map { MemberRosterEntity(it) })
    }

    fun updateRole(name: String, role: String) = io { repo.rosterDao.updateRole(name, role) }

    fun setActive(name: String, active: Boolean) = io { repo.rosterDao.setActive(name, active) }

    fun delete(name: String) = io { repo.rosterDao.delete(name) }

    fun upsert(entry: MemberRosterEntity) = io { repo.rosterDao.upsert(entry) }

    fun restoreAll() = io { repo.rosterDao.activateAll() }
}
