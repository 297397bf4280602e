/*
 * Suspend helpers that apply a roster change at once and then show a long snackbar whose 撤销 action
 * reverses it. Each one suspends until the snackbar is dismissed or acted on.
 */
package com.galdetra.ui.members

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.galdetra.data.db.MemberRosterEntity

/** 删除名单中的成员（在职或已离队），“撤销”原样恢复。 */
internal suspend fun removeNameWithUndo(
    name: String,
    departed: List<MemberRosterEntity>,
    viewModel: MemberManageViewModel,
    snackbarHostState: SnackbarHostState,
) {
    // The entry is captured before the delete so that undo can upsert it back unchanged. first
    // throws NoSuchElementException if the name is in neither list.
    val entry = (departed + viewModel.members.value).first { it.name == name }
    viewModel.delete(name)
    val result = snackbarHostState.showSnackbar("已删除 $name", actionLabel = "撤销", duration = SnackbarDuration.Long)
    if (result == SnackbarResult.ActionPerformed) viewModel.upsert(entry)
}

internal suspend fun restoreWithUndo(name: String, viewModel: MemberManageViewModel, snackbarHostState: SnackbarHostState) {
    viewModel.setActive(name, true)
    val result = snackbarHostState.showSnackbar("已恢复 $name", actionLabel = "撤销", duration = SnackbarDuration.Long)
    if (result == SnackbarResult.ActionPerformed) viewModel.setActive(name, false)
}
