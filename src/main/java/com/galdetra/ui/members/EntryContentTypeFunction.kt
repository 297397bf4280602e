/*
 * Gives every index a null content type after reading items[index], which throws if the index is
 * out of range.
 */
package com.galdetra.ui.members

import com.galdetra.data.db.MemberRosterEntity

internal class EntryContentTypeFunction(
    private val items: List<MemberRosterEntity>,
) : (Int) -> Nothing? {
    override fun invoke(index: Int): Nothing? {
        items[index]
        return null
    }
}
