/*
 * A suspending helper that asks the given FocusRequester to request focus.
 */
package com.galdetra.ui.members

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.requestFocusEffect(focusRequester: FocusRequester) {
    focusRequester.requestFocus()
}
