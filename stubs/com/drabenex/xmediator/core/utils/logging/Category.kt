// Stand-in for the ad SDK's log category (not served here): a tag, kept as a value class.
package com.drabenex.xmediator.core.utils.logging

@JvmInline
value class Category(val value: String) {
    companion object {
        val default = Category("DEFAULT")
        val initialization = Category("INITIALIZATION")

        @get:JvmName("getNative_07kVy60\$com_weldedor_android_xmediator_core")
        val native = Category("NATIVE")
    }
}
