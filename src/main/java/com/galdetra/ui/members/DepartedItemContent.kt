/*
 * Draws one departed-member row of a lazy list from its index. The entry comes from items, and
 * restore and permanent-delete callbacks are bound to that entry before DepartedMemberRow receives
 * all three. A divider follows the row unless it is the last one of departed.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galdetra.data.db.MemberRosterEntity
import com.galdetra.ui.theme.cocColors

internal class DepartedItemContent(
    private val items: List<MemberRosterEntity>,
    private val onRestore: (String) -> Unit,
    private val onDeleteRequest: (String) -> Unit,
    private val departed: List<MemberRosterEntity>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val entry = items[index]
        DepartedMemberRow(
            entry = entry,
            onRestore = remember(onRestore, entry) {
                RestoreEntryAction(
                    onRestore = onRestore,
                    entry = entry,
                )
            },
            onPermanentDelete = remember(onDeleteRequest, entry) {
                DeleteEntryAction(
                    onDeleteRequest = onDeleteRequest,
                    entry = entry,
                )
            },
        )
        // With three departed entries, rows 0 and 1 get a divider and row 2 does not.
        if (index < departed.lastIndex) {
            Box(
                Modifier
                    .padding(start = 20.dp)
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(MaterialTheme.cocColors.hairline),
            )
        }
    }
}
