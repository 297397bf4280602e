/*
 * Click handler object that passes the event's eventId to onOpen.
 */
package com.galdetra.ui.eventlist

import com.galdetra.data.db.WarEventEntity

internal class EventOpenClick(
  private val onOpen: (Any?) -> Unit,
  private val event: WarEventEntity,
) : () -> Unit {
  override fun invoke() {
    onOpen(event.eventId)
  }
}
