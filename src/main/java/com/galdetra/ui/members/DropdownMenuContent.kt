/*
 * Renders the three entries of an overflow menu inside a ColumnScope, taking each label and icon
 * from MemberManageScreenSingletons. Every entry first sets showMoreMenu to false so the menu
 * closes. It then flips or sets a flag in state the caller owns, or calls onOpenDeparted.
 */
package com.galdetra.ui.members

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DropdownMenuContent(
    private val onOpenDeparted: () -> Unit,
    private val showMoreMenu: MutableState<Boolean>,
    private val showImport: MutableState<Boolean>,
    private val showSuspectDialog: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
            // Import flips showImport rather than setting it, so picking it while the import view
            // is already shown hides that view again.
            DropdownMenuItem(
                text = MemberManageScreenSingletons.importRosterText,
                onClick = {
                    showMoreMenu.value = false
                    showImport.value = !showImport.value
                },
                leadingIcon = MemberManageScreenSingletons.importRosterIcon,
            )
            // This entry only sets the flag to true; nothing in this menu sets it back to false.
            DropdownMenuItem(
                text = MemberManageScreenSingletons.suspectedDepartedText,
                onClick = {
                    showMoreMenu.value = false
                    showSuspectDialog.value = true
                },
                leadingIcon = MemberManageScreenSingletons.suspectedDepartedIcon,
            )
            DropdownMenuItem(
                text = MemberManageScreenSingletons.departedMembersText,
                onClick = {
                    showMoreMenu.value = false
                    onOpenDeparted()
                },
                leadingIcon = MemberManageScreenSingletons.departedMembersIcon,
            )
    }
}
