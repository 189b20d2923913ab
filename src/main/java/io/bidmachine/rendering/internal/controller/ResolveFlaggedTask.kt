/*
 * Resolves the component under key as type and delivers flag to its onFlagged handler on the UI
 * thread.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castOrNull
import kotlinx.coroutines.CoroutineScope

internal class ResolveFlaggedTask<T>(
    private val controller: RenderController,
    private val key: String,
    private val owner: String,
    private val type: Class<T>,
    private val flag: Boolean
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
        UiUtils.runOnUiThread { typed.onFlagged(scope, flag) }
    }

}
