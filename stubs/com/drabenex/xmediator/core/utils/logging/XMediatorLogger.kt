// Stand-in for the ad SDK's global logger (not served here): writes to android.util.Log under
// the tag "XMediator", with the category in front of the message.
package com.drabenex.xmediator.core.utils.logging

import android.util.Log

object XMediatorLogger {
    private const val TAG = "XMediator"

    @JvmName("debug_brL6HTI")
    fun debug(category: Category = Category.default, message: () -> String) {
        Log.d(TAG, "[${category.value}] ${message()}")
    }

    fun info(category: Category = Category.default, message: () -> String) {
        Log.i(TAG, "[${category.value}] ${message()}")
    }

    fun warning(category: Category = Category.default, message: () -> String) {
        Log.w(TAG, "[${category.value}] ${message()}")
    }

    fun error(category: Category = Category.default, message: () -> String) {
        Log.e(TAG, "[${category.value}] ${message()}")
    }

    fun startWith(verbose: Boolean, test: Boolean, loggingSettings: Any?) {
        Log.i(TAG, "startWith verbose=$verbose test=$test loggingSettings=$loggingSettings")
    }

    fun startWithInitFailed() {
        Log.i(TAG, "startWithInitFailed")
    }
}
