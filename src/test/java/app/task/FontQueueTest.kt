/*
 * Tests ListenerForwarder in its three constructor forms, plus TaskRunner steps that deliver a
 * Typeface and start or finish queued tasks. The queue test fills active, pending and byKey by
 * hand, then checks start order and where each task and key ends up.
 */
package app.task

import android.graphics.Typeface
import core.ResultCallback
import fontrequest.FontRequests
import fontrequest.FontResult
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import queue.QueuedTask
import queue.TaskHandle
import queue.TaskOwner
import queue.TaskQueue
import queue.TaskRequest
import text.FontCallback
import util.Consumer

@RunWith(RobolectricTestRunner::class)
class FontQueueTest {
    @Test
    fun forwardsToSetListenerAndFailsWithoutOne() {
        val heard = ArrayList<Any?>()
        val forwarder = ListenerForwarder()
        // Without a primary, accept throws a NullPointerException carrying exactly this message.
        assertEquals("Listener is not set.", assertThrows(NullPointerException::class.java) { forwarder.accept("x") }.message)
        forwarder.primary = Consumer { heard.add(it) }
        forwarder.accept("y")
        assertEquals(listOf("y"), heard)
    }

    @Test
    fun reportsFontResultWithNullAsFailure() {
        val codes = ArrayList<Int>()
        // A FontResult passes through with its own code, while null is reported as code -3.
        val forwarder = ListenerForwarder(ResultCallback { codes.add(it.code) }, 1)
        forwarder.accept(FontResult(0))
        forwarder.accept(null)
        assertEquals(listOf(0, -3), codes)
    }

    @Test
    fun handsResultOnceToListenersPendingUnderKey() {
        val heard = ArrayList<Any?>()
        val result = FontResult(0)
        FontRequests.PENDING["font"] = arrayListOf(Consumer { heard.add(it) }, Consumer { heard.add(it) })
        // Two consumers wait under "font": the first forward hands both the result and clears the
        // key, the second finds nothing, and "other" has no entry, so there are two deliveries in
        // all.
        ListenerForwarder("font", 2).accept(result)
        ListenerForwarder("font", 2).accept(result)
        ListenerForwarder("other", 2).accept(result)
        assertEquals(listOf(result, result), heard)
    }

    @Test
    fun deliversTypeface() {
        val heard = ArrayList<Typeface>()
        TaskRunner(3, FontCallback { heard.add(it) }, Typeface.DEFAULT).run()
        assertEquals(listOf(Typeface.DEFAULT), heard)
    }

    @Test
    fun startsTaskAfterPreparingIt() {
        val steps = ArrayList<String>()
        val task = QueuedTask(null, Runnable { steps.add("start") })
        // Prepare records task.request as it sees it, so "prepare null" shows prepare runs before
        // the request is stored and before start.
        val request = TaskRequest(Runnable { steps.add("prepare " + task.request) }, null, null)
        TaskRunner(9, task, request).run()
        assertEquals(listOf("prepare null", "start"), steps)
        assertSame(request, task.request)
    }

    @Test
    fun finishingTaskMovesItKeepsKeyOfFinishedOwnerAndStartsActiveOnes() {
        val queue = TaskQueue()
        val started = ArrayList<String>()
        fun task(name: String, finished: Boolean) =
            QueuedTask(TaskRequest(Runnable {}, TaskHandle(TaskOwner { finished }), name), Runnable { started.add(name) })
        val old = task("old", false)
        val kept = task("kept", true)
        val dropped = task("dropped", false)
        queue.active.add(old)
        queue.pending += listOf(kept, dropped)
        queue.byKey += mapOf("kept" to kept, "dropped" to dropped)
        // Finishing kept starts it and then the active task old; finishing dropped starts it
        // third.
        TaskRunner(10, queue, kept).run()
        TaskRunner(10, queue, dropped).run()
        assertEquals(listOf("kept", "old", "dropped"), started.take(3))
        assertEquals(setOf(old, kept, dropped), queue.active)
        assertTrue(queue.pending.isEmpty())
        // Every task ends active with nothing pending, and only the finished owner's key stays in
        // byKey.
        assertEquals(setOf("kept"), queue.byKey.keys)
    }
}
