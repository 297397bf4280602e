/*
 * Renders one event row in a lazy list: an EventRow wired to open and delete callbacks, then an
 * indented 1 dp hairline unless the row is the last of its group. Opening passes the event's
 * eventId to onOpen. Deleting removes nothing by itself: it stores the event in the shared
 * pendingDeleteEvent state, and the owner of that state decides what follows.
 */
package com.galdetra.ui.eventlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galdetra.data.db.WarEventEntity
import com.galdetra.ui.theme.cocColors

internal class EventItemContent(
  private val event: WarEventEntity,
  private val onOpen: (Any?) -> Unit,
  private val index: Int,
  private val group: List<Any?>,
  private val pendingDeleteEvent: MutableState<WarEventEntity?>,
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    // Keyed on onOpen and event, so EventRow gets the same lambda across recompositions until one
    // of them changes.
    val openClick = remember(onOpen, event) {
      { openEvent(onOpen, event) }
    }
    val deleteClick = remember(event) {
      { rowEvent: WarEventEntity -> onDelete(event, pendingDeleteEvent, rowEvent) }
    }
    EventRow(
      event,
      openClick,
      deleteClick,
    )
    // Hairline divider between rows, skipped after the last row of the group.
    if (index < group.lastIndex) {
      Box(
        modifier = Modifier
          .padding(start = 20.dp)
          .fillMaxWidth()
          .height(1.dp)
          .background(MaterialTheme.cocColors.hairline),
      )
    }
  }

  companion object {
    private fun openEvent(
      onOpen: (Any?) -> Unit,
      event: WarEventEntity,
    ) {
      onOpen(event.eventId)
    }

    private fun onDelete(
      event: WarEventEntity,
      pendingDeleteEvent: MutableState<WarEventEntity?>,
      rowEvent: WarEventEntity,
    ) {
      // Writing the shared state is the whole delete action here, and it always records this
      // item's event.
      pendingDeleteEvent.value = event
    }
  }
}
