package com.galdetra.ui.members

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Menu items for the member screen; each click closes the menu before acting, so the menu never
 * stays open over a dialog or the next screen.
 */
internal class DropdownMenuContent(
    private val onOpenDeparted: () -> Unit,
    private val showMoreMenu: MutableState<Boolean>,
    private val showImport: MutableState<Boolean>,
    private val showSuspectDialog: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
            DropdownMenuItem(
                text = ComposableSingletonsMemberManageScreenKt.lambda1017460340,
                onClick = {
                    showMoreMenu.value = false
                    showImport.value = !showImport.value
                },
                leadingIcon = ComposableSingletonsMemberManageScreenKt.lambda81141719,
            )
            DropdownMenuItem(
                text = ComposableSingletonsMemberManageScreenKt.lambda701665547,
                onClick = {
                    showMoreMenu.value = false
                    showSuspectDialog.value = true
                },
                leadingIcon = ComposableSingletonsMemberManageScreenKt.lambda1452364370,
            )
            // The menu is closed first, then the caller's callback runs.
            DropdownMenuItem(
                text = ComposableSingletonsMemberManageScreenKt.lambda928300308,
                onClick = {
                    showMoreMenu.value = false
                    onOpenDeparted()
                },
                leadingIcon = ComposableSingletonsMemberManageScreenKt.lambda1212637071,
            )
    }
}
