/*
 * Turns an (index, item) key function into an index-only lookup over items.
 */
package com.galdetra.ui.members

internal class IndexedKeyLambda(
    private val key: ((Int, Any?) -> Any),
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
