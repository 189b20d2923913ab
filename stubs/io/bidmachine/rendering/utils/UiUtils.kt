// Stand-in for the renderer's UI-thread helper: posts the block to the main looper.
package io.bidmachine.rendering.utils

import android.os.Handler
import android.os.Looper

object UiUtils {
    fun runOnUiThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
