/*
 * Suspending wrapper that restores one name by delegating to restoreWithUndo with the same view
 * model and snackbar host.
 */
package com.galdetra.ui.members

import androidx.compose.material3.SnackbarHostState

/** 恢复单个成员。 */
internal suspend fun restoreAndAnnounce(
    name: String,
    viewModel: MemberManageViewModel,
    snackbarHostState: SnackbarHostState,
) {
    restoreWithUndo(name, viewModel, snackbarHostState)
}
