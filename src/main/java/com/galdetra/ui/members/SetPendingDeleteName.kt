/*
 * A no-argument callback that writes the captured entry's name into the shared pendingDeleteName
 * state each time it is invoked.
 */
package com.galdetra.ui.members

import androidx.compose.runtime.MutableState
import com.galdetra.data.db.MemberRosterEntity

private class SetPendingDeleteName(
    private val entry: MemberRosterEntity,
    private val pendingDeleteName: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        pendingDeleteName.value = entry.name
    }
}
