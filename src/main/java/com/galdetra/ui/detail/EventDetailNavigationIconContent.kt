/*
 * Draws the top bar's back button. Its click leaves name editing through the view model when
 * editing is on, and otherwise calls onBack. The editing flag is read at click time, so the
 * remembered handler needs no rebuild.
 */
package com.galdetra.ui.detail

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class EventDetailNavigationIconContent(
    private val isEditingName: State<Boolean>,
    private val viewModel: EventDetailViewModel,
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val onClick = remember(isEditingName, viewModel, onBack) {
            {
                if (isEditingName.value) {
                    viewModel.cancelEditName()
                } else {
                    onBack()
                }
            }
        }
        IconButton(
            onClick = onClick,
            content = EventDetailScreenSingletons.backIcon,
        )
    }
}
