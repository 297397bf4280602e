package com.galdetra.ui.members

import kotlin.jvm.internal.Lambda

/**
 * Gives every item a null type, whatever the argument.
 */
internal object NullItemType : Lambda<Void?>(1), (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
