/*
 * Maps a list index to the content type of that list item.
 */
package com.galdetra.ui.detail

internal class EventDetailMembersContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
