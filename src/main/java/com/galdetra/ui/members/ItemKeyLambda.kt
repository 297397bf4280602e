/*
 * Turns a key function taking index and entry into one taking only the index, by looking the entry
 * up in items.
 */
package com.galdetra.ui.members

import com.galdetra.data.db.MemberRosterEntity

private class ItemKeyLambda(
    private val key: (Int, MemberRosterEntity) -> Any,
    private val items: List<MemberRosterEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
