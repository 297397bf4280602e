package com.galdetra.ui.members

import com.galdetra.data.db.MemberRosterEntity

private class ItemContentTypeLambda(
    private val items: List<MemberRosterEntity>,
) : (Int) -> Any? {
    // No content type; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // Throws on an index outside the list, as the key lookup does.
        items[index]
        return null
    }
}
