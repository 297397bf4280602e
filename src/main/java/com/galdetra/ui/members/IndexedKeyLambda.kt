package com.galdetra.ui.members

import kotlin.jvm.internal.Lambda

/**
 * Adapts a key function taking index and item to one taking only the index.
 */
internal class IndexedKeyLambda(
    private val key: ((Int, Any?) -> Any),
    private val items: List<*>,
) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(p1: Int) = key(p1, items[p1])
}
