/*
 * Zero-argument callback that passes the captured suspect's name to onMarkDeparted when invoked.
 */
package com.galdetra.ui.members

import com.galdetra.domain.SuspectMember

internal class OnMarkDepartedAction(
    private val onMarkDeparted: ((String) -> Unit),
    private val suspect: SuspectMember,
) : () -> Unit {
    override fun invoke() = onMarkDeparted(suspect.name)
}
