/*
 * Tests ten resolve task classes. Each looks up a component by key in the RenderController. If one
 * is found with the requested class, it runs one specific action on it on the main thread;
 * otherwise it reports the component as missing or of the wrong type, naming the owner "o".
 * resolveAll runs every task's resolve in its own runBlocking and then idles the main looper, so
 * posted actions have run before any assertion.
 */
package io.bidmachine.rendering.internal.controller

import android.app.Application
import android.os.Looper
import io.bidmachine.rendering.model.ClickData
import io.bidmachine.rendering.model.animation.AnimationParams
import io.bidmachine.util.ProcessUrlResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResolveTasksTest {
    private val controller = RenderController()
    private val result = ProcessUrlResult()
    private val data = ClickData()
    private val params = AnimationParams()
    /**
     * Counts calls to the animated task's finish callback.
     */
    private var finished = 0

    @Suppress("UNCHECKED_CAST")
    private fun resolveAll(key: String, type: Class<*>) {
        // The unchecked cast lets one Class<*> serve as the type argument for every task.
        val t = type as Class<Any>
        val tasks: List<suspend (CoroutineScope) -> Unit> = listOf(
            ResolvePlainTask(controller, key, "o", t)::resolve,
            ResolvePlainAltTask(controller, key, "o", t)::resolve,
            ResolvePlainAltTwoTask(controller, key, "o", t)::resolve,
            ResolveFlaggedTask(controller, key, "o", t, true)::resolve,
            ResolveFlaggedAltTask(controller, key, "o", t, false)::resolve,
            ResolveIntegerTask(controller, key, "o", t, 5)::resolve,
            ResolveLongTask(controller, key, "o", t, 7L)::resolve,
            ResolveTimedTask(controller, key, "o", t, 1L, 2L, 0.5f)::resolve,
            ResolveClickTask(controller, key, "o", t, result, data)::resolve,
            ResolveAnimatedTask(controller, key, "o", { finished++ }, t, params, {})::resolve
        )
        tasks.forEach { runBlocking { it(this) } }
        // Idling the main looper runs the actions the tasks posted to the UI thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun foundComponentGetsEachActionOnTheUiThread() {
        val component = RenderComponent()
        controller.components["c"] = component
        resolveAll("c", RenderComponent::class.java)
        // The component records each call with its arguments, in the order the tasks ran.
        assertEquals(listOf(
            listOf("onAction"), listOf("onAlt"), listOf("onAltTwo"), listOf("onFlagged", true),
            listOf("onFlaggedAction", false), listOf("onIntAction", 5), listOf("onLongAction", 7L),
            listOf("onTimerAction", 1L, 2L, 0.5f), listOf("onClickAction", result, data),
            listOf("onAnimation", params)
        ), component.actions)
        assertEquals(listOf<String>(), controller.reports)
        // When the component is found, there is no report and the finish callback is never called.
        assertEquals(0, finished)
    }

    @Test
    fun missingAndWrongTypeComponentsAreReportedAndAnimationFinishes() {
        controller.components["c"] = RenderComponent()
        resolveAll("none", RenderComponent::class.java)
        resolveAll("c", String::class.java)
        // All ten tasks report once per failed run: "missing o none" for the absent key and
        // "wrongType o c String" for a component of the wrong class.
        assertEquals(List(10) { "missing o none" } + List(10) { "wrongType o c String" }, controller.reports)
        // The animated task calls finish once in each of the two failed runs.
        assertEquals(2, finished)
    }
}
