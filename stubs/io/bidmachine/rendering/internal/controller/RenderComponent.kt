// Stand-in for the renderer's component: each action it receives is logged and kept.
package io.bidmachine.rendering.internal.controller

import android.util.Log
import io.bidmachine.rendering.model.ClickData
import io.bidmachine.rendering.model.animation.AnimationParams
import io.bidmachine.util.ProcessUrlResult
import kotlinx.coroutines.CoroutineScope

open class RenderComponent {
    val actions = mutableListOf<List<Any?>>()

    private fun keep(vararg action: Any?) {
        Log.i("RenderComponent", action.joinToString())
        actions += action.toList()
    }

    fun onAction(scope: CoroutineScope) = keep("onAction")
    fun onAlt(scope: CoroutineScope) = keep("onAlt")
    fun onAltTwo(scope: CoroutineScope) = keep("onAltTwo")
    fun onFlagged(scope: CoroutineScope, flag: Boolean) = keep("onFlagged", flag)
    fun onFlaggedAction(scope: CoroutineScope, flag: Boolean) = keep("onFlaggedAction", flag)
    fun onIntAction(scope: CoroutineScope, value: Int?) = keep("onIntAction", value)
    fun onLongAction(scope: CoroutineScope, timeout: Long) = keep("onLongAction", timeout)
    fun onTimerAction(scope: CoroutineScope, start: Long, end: Long, progress: Float) =
        keep("onTimerAction", start, end, progress)
    fun onClickAction(scope: CoroutineScope, result: ProcessUrlResult, data: ClickData) =
        keep("onClickAction", result, data)
    fun onAnimation(scope: CoroutineScope, onFinished: () -> Unit, params: AnimationParams, onEnd: () -> Unit) =
        keep("onAnimation", params)
}
