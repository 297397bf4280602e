/*
 * Content-type function that ignores its item and always yields null.
 */
package com.galdetra.ui.members

internal object NullItemType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
