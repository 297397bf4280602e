package com.galdetra.ui.members

import kotlin.jvm.internal.Lambda

/**
 * Adapts a key function on items to one taking an index; a bad index throws.
 */
internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(p1: Int) = key(items[p1])
}
