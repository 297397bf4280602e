/*
 * Role-change handler that writes the captured entry's name into editingRoleName each time it is
 * invoked.
 */
package com.galdetra.ui.members

import androidx.compose.runtime.MutableState
import com.galdetra.data.db.MemberRosterEntity

internal class SetEditingRoleNameAction(
    private val entry: MemberRosterEntity,
    private val editingRoleName: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        editingRoleName.value = entry.name
    }
}
