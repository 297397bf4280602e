/*
 * Renders the import preview screen as a composable content function that takes the caller's
 * padding: one scrollable column with an event-info card, a data preview, a member-matching card
 * and a save button. All editable state arrives as MutableState holders owned by the caller, so
 * this class reads and writes them but remembers none of its own. On save it checks the name,
 * resolves each member's final name from its match state, pads empty attack slots, rebuilds event
 * and member ids, and passes the result to viewModel.save along with a callback that reports the
 * event id to onSaved.
 */
package com.galdetra.ui.importflow

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galdetra.data.db.MemberEntity
import com.galdetra.data.model.Attack
import com.galdetra.data.parser.WarJsonParser
import com.galdetra.ui.components.CocCard
import com.galdetra.ui.components.SectionTitle
import com.galdetra.ui.util.parseEventRoundFromName

import kotlinx.coroutines.CoroutineScope

/**
 * Implements the composable function type, so an instance can be passed wherever a (PaddingValues)
 * -> Unit content lambda is expected. Saved members come from parsed, while the saved event comes
 * from adjustedParsed.
 */
internal class ImportPreviewContent(
    private val parsed: WarJsonParser.ParsedEvent,
    private val viewModel: ImportViewModel,
    private val pendingImportId: String,
    private val onSaved: (String) -> Unit,
    private val scope: CoroutineScope,
    private val name: MutableState<String>,
    private val nameError: MutableState<Boolean>,
    private val eventType: MutableState<String>,
    private val todayMillis: Long,
    private val selectedDateMillis: MutableState<Long?>,
    private val adjustedParsed: MutableState<WarJsonParser.ParsedEvent>,
    private val showDatePicker: MutableState<Boolean>,
    private val matchStates: MutableState<List<MemberMatchState>>,
    private val roster: MutableState<List<MemberEntity>>
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Spacer(Modifier.height(4.dp))

            // 1. 战报信息
            SectionTitle("战报信息")
            CocCard {
                // The card body gets the same state holders, so its edits to name, type and date
                // are exactly what the save handler below reads.
                ImportPreviewCardBody(
                    scope = scope,
                    viewModel = viewModel,
                    parsed = parsed,
                    name = name,
                    nameError = nameError,
                    eventType = eventType,
                    todayMillis = todayMillis,
                    selectedDateMillis = selectedDateMillis,
                    adjustedParsed = adjustedParsed,
                    showDatePicker = showDatePicker
                )
            }

            // 2. 数据预览
            SectionTitle("数据预览")
            WarPreviewCard(parsed)

            // 3. 成员匹配
            SectionTitle("成员匹配")
            // The summary is rebuilt on every recomposition. Reading both .value properties here
            // makes this block recompose when matches or the roster change.
            val summary = buildDiffSummary(matchStates.value, roster.value)
            CocCard {
                MemberDiffCardBody(
                    summary = summary,
                    matchStates = matchStates,
                    roster = roster
                )
            }

            Spacer(Modifier.height(4.dp))
            // A name that is blank after trimming sets nameError and returns early, so nothing is
            // built or saved.
            Button(
                onClick = {
                    if (name.value.trim().isBlank()) { nameError.value = true; return@Button }
                    val finalMembers = parsed.members.mapIndexed { i, m ->
                        val state = matchStates.value.getOrNull(i)
                        // Match states line up with members by index. A member with no state at
                        // its index, for example past the end of the list, keeps its parsed name.
                        if (state != null) {
                            val newName = when (state.matchOption) {
                                // If the chosen option has no value, such as a null suggestion or
                                // no roster pick, the edited name is used instead.
                                MatchOption.USE_SUGGESTION -> state.suggestion ?: state.editedName
                                MatchOption.PICK_FROM_ROSTER -> state.selectedRosterName ?: state.editedName
                                MatchOption.AS_NEW_MEMBER -> state.editedName
                            }
                            // The member is copied only when its name actually changes.
                            if (newName != m.playerName) m.copy(playerName = newName) else m
                        } else m
                    }
                    val maxSlots = if (eventType.value == "league") 1 else 2
                    val adjustedMembers = finalMembers.map { m ->
                        val existingAttacks = m.attacks.filter { it.destructionPercentage > 0 }
                        // Attacks with 0% destruction are dropped here and counted as unused
                        // slots.
                        val existingOrders = existingAttacks.map { it.attackOrder }.toSet()
                        // Adds a 0% placeholder for each missing slot up to the limit: 1 for
                        // "league", otherwise 2. For example, a war member with order 1 at 55% and
                        // order 2 at 0% ends with [1:55%, 2:0%]. Attacks whose order is above the
                        // limit are kept.
                        val emptyAttacks = (1..maxSlots)
                            .filter { it !in existingOrders }
                            .map { Attack(attackOrder = it, destructionPercentage = 0) }
                        // Real attacks come first and placeholders follow. The list is not sorted
                        // by order.
                        m.copy(attacks = existingAttacks + emptyAttacks)
                    }
                    val finalEventId = if (eventType.value != adjustedParsed.value.event.eventType) {
                        "${eventType.value}_${adjustedParsed.value.event.createdAt}_${System.nanoTime()}"
                    } else adjustedParsed.value.event.eventId
                    val finalEvent = adjustedParsed.value.event.copy(
                        eventId = finalEventId,
                        eventName = name.value.trim(),
                        eventType = eventType.value,
                        eventRound = parseEventRoundFromName(name.value.trim())
                    )
                    val finalMemberEntities = adjustedMembers.map {
                        // Keeps the text after the first '#' and prefixes the final event id. For
                        // example, "x#5" becomes "<finalEventId>#5". If the id has no '#', the
                        // whole old id becomes the suffix. A new event id is minted only when the
                        // chosen type differs from the parsed one.
                        it.copy(
                            id = "$finalEventId#${it.id.substringAfter("#")}",
                            eventId = finalEventId
                        )
                    }
                    val toSave = adjustedParsed.value.copy(event = finalEvent, members = finalMemberEntities)
                    viewModel.save(toSave, pendingImportId) {
                        // Reports finalEventId, because toSave's event carries it.
                        onSaved(toSave.event.eventId)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
            ) { SaveButtonLabel() }
            Spacer(Modifier.height(20.dp))
        }
    }
}
