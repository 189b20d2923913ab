/*
 * Looks up a render component by key, checks it is of the expected type and starts its animation
 * on the UI thread. Any failure is reported to the controller under owner and key.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.model.animation.AnimationParams
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castOrNull
import kotlinx.coroutines.CoroutineScope

internal class ResolveAnimatedTask<T>(
    private val controller: RenderController,
    private val key: String,
    private val owner: String,
    private val onFinished: () -> Unit,
    private val type: Class<T>,
    private val params: AnimationParams,
    private val onAnimationEnd: () -> Unit
) where T: Any {

    internal suspend fun resolve(scope: CoroutineScope) {
        val unit = controller.findComponent(key)
        if (unit == null) {
            controller.reportMissing(owner, key)
            // onFinished fires on this failure path too, so whoever waits on it still completes.
            onFinished.invoke()
            return
        }
        val typed = castOrNull(type, unit)
        if (typed == null) {
            controller.reportWrongType(owner, key, type.simpleName)
            onFinished.invoke()
            return
        }
        // Here onFinished is passed on instead of being called, and onAnimation receives both it
        // and onAnimationEnd.
        UiUtils.runOnUiThread {
            typed.onAnimation(
                scope, onFinished,
                params,
                onAnimationEnd
            )
        }
    }

}
