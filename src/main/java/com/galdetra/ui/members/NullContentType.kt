package com.galdetra.ui.members

import kotlin.jvm.internal.Lambda

// Items have no content type; the item is still read so a bad index fails here.
internal class NullContentType(private val items: List<*>) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Yields null for every valid index.
     */
    override fun invoke(index: Int): Any? = items[index]?.run { null }
}
