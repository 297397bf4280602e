/*
 * Renders one member row for a lazy list: it takes the entry at the given index from items, builds
 * three click handlers tied to that entry and to the detail, role-editing and pending-delete
 * states, and passes them with the entry and index to MemberRow, then draws a divider beneath.
 */
package com.galdetra.ui.members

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
import com.galdetra.data.db.MemberRosterEntity
import com.galdetra.ui.theme.cocColors

private class ItemContent(
    private val items: List<MemberRosterEntity>,
    private val filtered: List<MemberRosterEntity>,
    private val detailName: MutableState<String?>,
    private val editingRoleName: MutableState<String?>,
    private val pendingDeleteName: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Reads from items, not filtered, so index must lie within items or this throws.
        val entry = items[index]
        // Keyed on entry, so the handlers are rebuilt only when this slot shows a different entry.
        val onDetail = remember(entry) { SetDetailNameAction(entry, detailName) }
        val onEdit = remember(entry) { SetEditingRoleNameAction(entry, editingRoleName) }
        val onDelete = remember(entry) { SetPendingDeleteNameAction(entry, pendingDeleteName) }

        MemberRow(entry = entry, index = index, onClick = onDetail, onChangeRole = onEdit, onDelete = onDelete)

        // Divider between rows, none after the last one
        if (index < filtered.size - 1) {
            // With filtered.size of 4, indices 0 to 2 draw this strip and index 3 does not.
            Box(
                modifier =
                    Modifier
                        .padding(start = 50.dp)
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(MaterialTheme.cocColors.hairline),
            )
        }
    }
}
