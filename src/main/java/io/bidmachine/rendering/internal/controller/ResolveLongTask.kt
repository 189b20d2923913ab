/*
 * Resolves the component under key as type and passes timeout to its onLongAction on the UI
 * thread. Failed lookups and type checks are reported to the controller with owner and stop the
 * task.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castOrNull
import kotlinx.coroutines.CoroutineScope

internal class ResolveLongTask<T>(
    private val controller: RenderController,
    private val key: String,
    private val owner: String,
    private val type: Class<T>,
    private val timeout: Long
) where T : Any {

    internal suspend fun resolve(scope: CoroutineScope) {
        val unit = controller.findComponent(key)
        if (unit == null) {
            controller.reportMissing(owner, key)
            return
        }
        val typed = castOrNull(type, unit)
        if (typed == null) {
            controller.reportWrongType(owner, key, type.simpleName)
            return
        }
        // timeout is forwarded unchecked, so zero or negative values reach the handler.
        UiUtils.runOnUiThread { typed.onLongAction(scope, timeout) }
    }

}
