/*
 * Resolves the component under key as type and hands it startTime, endTime and progress through
 * onTimerAction on the UI thread. Lookup and type failures are reported to the controller with
 * owner and end the task.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castOrNull
import kotlinx.coroutines.CoroutineScope

internal class ResolveTimedTask<T>(
    private val controller: RenderController,
    private val key: String,
    private val owner: String,
    private val type: Class<T>,
    private val startTime: Long,
    private val endTime: Long,
    private val progress: Float
) where T: Any {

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
        // The three timing values pass through unchanged; no range check happens here.
        UiUtils.runOnUiThread { typed.onTimerAction(scope, startTime, endTime, progress) }
    }

}
