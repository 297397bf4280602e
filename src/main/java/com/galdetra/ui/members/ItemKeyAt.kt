/*
 * Maps a list index to the key of the item at that index.
 */
package com.galdetra.ui.members

internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
