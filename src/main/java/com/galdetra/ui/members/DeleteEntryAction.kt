/*
 * Binds one roster entry to a delete callback as a no-argument function.
 */
package com.galdetra.ui.members

import com.galdetra.data.db.MemberRosterEntity

/** 触发单行删除请求的 onDeleteRequest 回调。 */
internal class DeleteEntryAction(
    private val onDeleteRequest: (String) -> Unit,
    private val entry: MemberRosterEntity,
) : () -> Unit {
    /**
     * Forwards only the entry's name.
     */
    override fun invoke() = onDeleteRequest(entry.name)
}
