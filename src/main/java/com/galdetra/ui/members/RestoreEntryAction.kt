/*
 * Binds one roster entry to a restore callback, calling it with the entry's name.
 */
package com.galdetra.ui.members

import com.galdetra.data.db.MemberRosterEntity

/** 触发单行恢复的回调。 */
internal class RestoreEntryAction(
    private val onRestore: (String) -> Unit,
    private val entry: MemberRosterEntity,
) : () -> Unit {
    override fun invoke() = onRestore(entry.name)
}
