/*
 * Finds the component named by key and, if castOrNull accepts it as type, hands it the URL
 * processing result and click data on the UI thread. A missing component or a wrong type is only
 * reported to the controller with owner.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.model.ClickData
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.ProcessUrlResult
import io.bidmachine.util.castOrNull
import kotlinx.coroutines.CoroutineScope

internal class ResolveClickTask(
    private val controller: RenderController,
    private val key: String,
    private val owner: String,
    private val type: Class<*>,
    private val result: ProcessUrlResult,
    private val data: ClickData
) {

    internal suspend fun resolve(scope: CoroutineScope) {
        val unit = controller.findComponent(key)
        if (unit == null) {
            controller.reportMissing(owner, key)
            // No callback runs on this path; the task just stops.
            return
        }
        val typed = castOrNull(type, unit)
        if (typed == null) {
            controller.reportWrongType(owner, key, type.simpleName)
            return
        }
        UiUtils.runOnUiThread {
            typed.onClickAction(scope, result, data)
        }
    }

}
