/*
 * A no-argument callback that writes the captured entry's name into the shared detailName state
 * each time it is invoked.
 */
package com.galdetra.ui.members

import androidx.compose.runtime.MutableState
import com.galdetra.data.db.MemberRosterEntity

private class SetDetailName(
    private val entry: MemberRosterEntity,
    private val detailName: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        detailName.value = entry.name
    }
}
