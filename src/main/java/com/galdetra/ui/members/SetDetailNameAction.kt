/*
 * Click handler that stores the captured entry's name in detailName, replacing any earlier value
 * when invoked.
 */
package com.galdetra.ui.members

import androidx.compose.runtime.MutableState
import com.galdetra.data.db.MemberRosterEntity

internal class SetDetailNameAction(
    private val entry: MemberRosterEntity,
    private val detailName: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        detailName.value = entry.name
    }
}
