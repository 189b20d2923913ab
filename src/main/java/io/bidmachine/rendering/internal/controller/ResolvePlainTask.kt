/*
 * Finds the component for key, confirms it is a type via castOrNull and runs its onAction on the
 * UI thread with the given scope.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castOrNull
import kotlinx.coroutines.CoroutineScope

internal class ResolvePlainTask<T>(
    private val controller: RenderController,
    private val key: String,
    private val owner: String,
    private val type: Class<T>
) where T : Any {

    internal suspend fun resolve(scope: CoroutineScope) {
        val unit = controller.findComponent(key)
        if (unit == null) {
            // owner and key let the controller say who asked for which missing component.
            controller.reportMissing(owner, key)
            return
        }
        val typed = castOrNull(type, unit)
        if (typed == null) {
            controller.reportWrongType(owner, key, type.simpleName)
            return
        }
        UiUtils.runOnUiThread { typed.onAction(scope) }
    }

}
