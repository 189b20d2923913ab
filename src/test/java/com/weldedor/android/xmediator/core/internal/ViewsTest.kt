/*
 * Tests ForceLayoutContainer, which logs a line ending in "forceRequestLayout" under the XMediator
 * tag each time it forces a relayout, and NativeComponentViews.applyAction on real and null views.
 * relayouts counts those lines, and idle moves the main looper clock forward by a given number of
 * milliseconds.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.drabenex.xmediator.core.domain.native_.NativeComponentAction
import com.drabenex.xmediator.core.domain.native_.NativeComponentViews
import com.drabenex.xmediator.core.domain.native_.NativeShowError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun relayouts() = ShadowLog.getLogsForTag("XMediator").count { it.msg.endsWith("forceRequestLayout") }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    @Test
    fun forceLayoutContainerRelayoutsOnceForQuickAdditionsAndNotAfterDetach() {
        val container = ForceLayoutContainer(activity)
        activity.setContentView(container)
        idle(0)
        // The count taken after the first attach is the baseline, so relayouts from setup are not
        // counted.
        val before = relayouts()
        // Additions at 0, 40 and 90 ms with no relayout by 189 ms; one at 190 ms, which is 100 ms
        // after the last addition, so each addition restarts the wait.
        container.addView(View(activity)); idle(40)
        container.addView(View(activity)); idle(50)
        container.addView(View(activity)); idle(99)
        assertEquals(before, relayouts())
        idle(1)
        assertEquals(before + 1, relayouts())
        container.addView(View(activity))
        // Replacing the content view detaches the container, and the relayout pending from the
        // last addition never runs, even after 500 ms.
        activity.setContentView(FrameLayout(activity))
        idle(500)
        assertEquals(before + 1, relayouts())
    }

    @Test
    fun nativeComponentActionsApplyToRealViewsAndSkipNull() {
        // Every action is applied to a null ViewGroup and to a null TextView without throwing.
        NativeComponentAction.values().forEach {
            NativeComponentViews.applyAction(it, null as ViewGroup?)
            NativeComponentViews.applyAction(it, null as TextView?)
        }
        val group = FrameLayout(activity).apply { addView(View(activity)) }
        val text = TextView(activity).apply { setText("x") }
        NativeComponentViews.applyAction(NativeComponentAction.CLEAR, group)
        NativeComponentViews.applyAction(NativeComponentAction.CLEAR, text)
        // CLEAR removes a group's children and empties a text, and leaves both visible.
        assertEquals(listOf(0, "", View.VISIBLE), listOf(group.childCount, text.text.toString(), text.visibility))
        NativeComponentViews.applyAction(NativeComponentAction.HIDE, group)
        NativeComponentViews.applyAction(NativeComponentAction.GONE, text)
        // HIDE makes the group INVISIBLE, while GONE makes the text GONE.
        assertEquals(listOf(View.INVISIBLE, View.GONE), listOf(group.visibility, text.visibility))
        assertEquals("NativeShowError.FailedToShow(adapterCode=3)", NativeShowError.FailedToShow(3).toString())
    }
}
