/*
 * Looks up the component under key, checks it against type and passes flag to its onFlaggedAction
 * on the UI thread.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castOrNull
import kotlinx.coroutines.CoroutineScope

internal class ResolveFlaggedAltTask<T>(
    private val controller: RenderController,
    private val key: String,
    private val owner: String,
    private val type: Class<T>,
    private val flag: Boolean
) where T : Any {

    internal suspend fun resolve(scope: CoroutineScope) {
        val unit = controller.findComponent(key)
        // A missing key is reported with owner, and the task ends without further calls.
        if (unit == null) {
            controller.reportMissing(owner, key)
            return
        }
        val typed = castOrNull(type, unit)
        // A null from castOrNull counts as a wrong type, and the report names the expected class
        // by its simple name.
        if (typed == null) {
            controller.reportWrongType(owner, key, type.simpleName)
            return
        }
        // Only the handler call moves to the UI thread; the lookup and the type check run in the
        // calling coroutine.
        UiUtils.runOnUiThread { typed.onFlaggedAction(scope, flag) }
    }

}
