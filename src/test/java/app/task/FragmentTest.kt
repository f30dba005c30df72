/*
 * Robolectric tests for fragment transition helpers and host lifecycle wiring, run through
 * DeferredRunner and TaskRunner. They use real views and a Robolectric-built HostActivity, and
 * mock SharedElementCallback so its calls can be verified.
 */
package app.task

import android.app.SharedElementCallback
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Effect
import androidx.fragment.app.EffectInfo
import androidx.fragment.app.Fragment
import androidx.fragment.app.HostActivity
import androidx.fragment.app.Operation
import androidx.fragment.app.TransitionState
import component.ActivityCallback
import lifecycle.Event
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.verifyNoInteractions
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import strictmode.Violation

@RunWith(RobolectricTestRunner::class)
class FragmentTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun endsViewTransitionThenCompletesEffect() {
        val operation = Operation(Fragment(null))
        val effect = Effect(EffectInfo(operation))
        operation.runningEffects.add(effect)
        val runningAtEnd = ArrayList<Boolean>()
        // The container records, at endViewTransition, whether the effect is still running; true
        // shows the view transition ends before the effect completes and leaves runningEffects.
        val container = object : FrameLayout(context) {
            override fun endViewTransition(view: View) {
                runningAtEnd.add(effect in operation.runningEffects)
                super.endViewTransition(view)
            }
        }
        DeferredRunner(container, View(context), effect, 4).run()
        assertEquals(listOf(true), runningAtEnd)
        assertTrue(operation.runningEffects.isEmpty())
    }

    @Test
    fun tellsPoppedOutFragmentsCallbackOfTransitionEnd() {
        val inCallback = mock(SharedElementCallback::class.java)
        val outCallback = mock(SharedElementCallback::class.java)
        val view = View(context)
        // isPop is true, so only the outgoing second operation's callback hears onSharedElementEnd
        // with the shared names, their views and a null snapshot list; the incoming callback is
        // untouched.
        DeferredRunner(Operation(Fragment(inCallback)), Operation(Fragment(outCallback)), TransitionState(true, mapOf("hero" to view)), 5).run()
        verify(outCallback).onSharedElementEnd(listOf("hero"), listOf(view), null)
        verifyNoInteractions(inCallback)
    }

    @Test
    fun putsBoundsOnScreenIntoRect() {
        val view = object : View(context) {
            override fun getLocationOnScreen(location: IntArray) {
                location[0] = 10
                location[1] = 20
            }
        }
        // Location is fixed at 10,20 and layout gives 100 by 50, so the rect runs from 10,20 to
        // 110,70.
        view.layout(0, 0, 100, 50)
        val rect = Rect()
        DeferredRunner(null, view, rect, 6).run()
        assertEquals(Rect(10, 20, 110, 70), rect)
    }

    @Test
    fun callbackHearsHostLifecycle() {
        val controller = Robolectric.buildActivity(HostActivity::class.java).create()
        val heard = ArrayList<Any>()
        // Attached after create, the callback hears only start and resume, each paired with its
        // host.
        TaskRunner(11, controller.get(), ActivityCallback { host, event -> heard.addAll(listOf(host, event)) }).run()
        controller.start().resume()
        assertEquals(listOf(controller.get(), Event.ON_START, controller.get(), Event.ON_RESUME), heard)
    }

    @Test
    fun strictModeDeathLogsThenThrows() {
        val violation = Violation("bad")
        // The runner is expected to log the violation under FragmentStrictMode, then throw that
        // same instance.
        assertSame(violation, assertThrows(Violation::class.java) { TaskRunner(19, "MyFragment", violation).run() })
        assertSame(violation, ShadowLog.getLogsForTag("FragmentStrictMode").single().throwable)
    }
}
