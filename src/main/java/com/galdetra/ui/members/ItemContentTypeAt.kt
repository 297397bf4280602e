/*
 * Maps a list index to the content type of the item there.
 */
package com.galdetra.ui.members

internal class ItemContentTypeAt(
    private val contentType: ((Any?) -> Any?),
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
