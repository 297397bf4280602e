/*
 * Suspends while removing one name through removeNameWithUndo, along with the departed list.
 */
package com.galdetra.ui.members

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import com.galdetra.data.db.MemberRosterEntity

internal suspend fun removeAndAnnounce(
    name: String,
    departed: State<List<MemberRosterEntity>>,
    viewModel: MemberManageViewModel,
    snackbarHostState: SnackbarHostState,
) {
    // The state's value is read once here, so this call only gets the list as it stands at that
    // moment.
    removeNameWithUndo(name, departed.value, viewModel, snackbarHostState)
}
