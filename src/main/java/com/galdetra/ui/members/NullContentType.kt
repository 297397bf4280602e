package com.galdetra.ui.members

// Items have no content type; the item is still read so a bad index fails here.
internal class NullContentType(private val items: List<*>) : (Int) -> Any? {
    /**
     * Yields null for every valid index.
     */
    override fun invoke(index: Int): Any? = items[index]?.run { null }
}
