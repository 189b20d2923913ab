/*
 * Uses the same lookup and type check as the other resolve tasks, but the matched component gets
 * onAltTwo, called on the UI thread with the caller's scope.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castOrNull
import kotlinx.coroutines.CoroutineScope

internal class ResolvePlainAltTwoTask<T>(
    private val controller: RenderController,
    private val key: String,
    private val owner: String,
    private val type: Class<T>
) where T : Any {

    internal suspend fun resolve(scope: CoroutineScope) {
        val unit = controller.findComponent(key)
        if (unit == null) {
            controller.reportMissing(owner, key)
            return
        }
        val typed = castOrNull(type, unit)
        if (typed == null) {
            // type.simpleName is what the report shows as the expected type.
            controller.reportWrongType(owner, key, type.simpleName)
            return
        }
        UiUtils.runOnUiThread { typed.onAltTwo(scope) }
    }

}
