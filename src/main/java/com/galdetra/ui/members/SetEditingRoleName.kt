/*
 * A no-argument callback that writes the captured entry's name into the shared editingRoleName
 * state each time it is invoked.
 */
package com.galdetra.ui.members

import androidx.compose.runtime.MutableState
import com.galdetra.data.db.MemberRosterEntity

private class SetEditingRoleName(
    private val entry: MemberRosterEntity,
    private val editingRoleName: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        editingRoleName.value = entry.name
    }
}
