/*
 * Turns a key function that takes index and entry into an index-only key function for a lazy list.
 */
package com.galdetra.ui.members

import com.galdetra.data.db.MemberRosterEntity

/** LazyColumn items 的 key。 */
internal class EntryKeyFunction(
    private val key: (Int, MemberRosterEntity) -> Any,
    private val items: List<MemberRosterEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
