// Stand-in for the Singular SDK's logger: writes to android.util.Log under the logger's name.
package com.singular.sdk.internal

import android.util.Log

class SingularLog private constructor(private val tag: String) {
    fun debug(msg: String) { Log.d(tag, msg) }
    fun warning(msg: String) { Log.w(tag, msg) }
    fun error(msg: String, t: Throwable) { Log.e(tag, msg, t) }
    fun d(msg: String, t: Throwable) { Log.d(tag, msg, t) }

    companion object {
        @JvmStatic
        fun getLogger(tag: String) = SingularLog(tag)
    }
}

internal fun logger() = SingularLog.getLogger("Singular")
