/*
 * Draws one roster entry of a lazy list as a MemberRow, followed by a 1.dp hairline inset 50.dp
 * from the start. The click, role-change and delete handlers are action objects that write the
 * entry's name into the caller's detailName, editingRoleName or pendingDeleteName state.
 * remember(entry) keeps each handler instance across recompositions until the entry changes.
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

internal class MemberRowItemContent(
    private val items: List<*>,
    private val displayList: List<MemberRosterEntity>,
    private val detailName: MutableState<String?>,
    private val editingRoleName: MutableState<String?>,
    private val pendingDeleteName: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
            // The cast assumes every element of items is a MemberRosterEntity; any other element
            // throws ClassCastException.
            val entry = items[index] as MemberRosterEntity
            MemberRow(
                entry = entry,
                index = index,
                onClick = remember(entry) { SetDetailNameAction(entry, detailName) },
                onChangeRole = remember(entry) { SetEditingRoleNameAction(entry, editingRoleName) },
                onDelete = remember(entry) { SetPendingDeleteNameAction(entry, pendingDeleteName) },
            )
            // The test uses displayList, not items, so the two lists should be the same length.
            // With 3 rows, indices 0 and 1 get a divider and index 2 does not.
            if (index < displayList.lastIndex) {
                Box(
                    modifier = Modifier
                        .padding(start = 50.dp)
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(MaterialTheme.cocColors.hairline),
                )
            }
        }
}
