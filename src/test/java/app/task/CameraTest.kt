/*
 * Robolectric tests that run TaskRunner and DeferredRunner steps directly on real camera objects
 * and check surface counts and logs, future outcomes, capture listeners, attach state and listener
 * calls. Executors run work inline or on the main looper, which the shadow looper advances on
 * demand, so effects can be asserted right after each call.
 */
package app.task

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.Looper
import android.view.Surface
import androidx.camera.core.impl.AttachInfo
import androidx.camera.core.impl.CameraConfig
import androidx.camera.core.impl.CameraListener
import androidx.camera.core.impl.CameraState
import androidx.camera.core.impl.ConstantObservable
import androidx.camera.core.impl.DeferrableSurface
import androidx.concurrent.futures.Completer
import camera2.CameraImpl
import camera2.CaptureControl
import capture.SessionStateCallback
import concurrent.EntryDispatcher
import concurrent.TimeoutExecutor
import core.StateObserver
import futures.ListFuture
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.TotalCaptureResultBuilder
import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    /**
     * Runs each task on the calling thread, so execute returns only after the work is done.
     */
    private val direct = Executor { it.run() }

    /**
     * Returns the cause a failed future carries; assertThrows fails the test if get succeeds
     * instead.
     */
    private fun failure(future: ListFuture) = assertThrows(ExecutionException::class.java) { future.get() }.cause

    private fun log() = ShadowLog.getLogsForTag("DeferrableSurface").single().msg

    @Test
    fun closedSurfaceTerminatesAndCountsDown() {
        val surface = DeferrableSurface()
        // Read after construction, since the static total already counts this surface and surfaces
        // from other tests.
        val count = DeferrableSurface.totalCount.get()
        surface.close()
        // The runner is expected to drop the total by one and log it: a baseline of 3 must log
        // total_surfaces=2.
        TaskRunner(6, surface, "trace").run()
        assertEquals(count - 1, DeferrableSurface.totalCount.get())
        assertTrue(log().startsWith("Surface terminated[total_surfaces=${count - 1}"))
    }

    @Test
    fun failedTerminationLogsTraceAndThrows() {
        val surface = DeferrableSurface()
        // Failing the termination future while the surface is neither closed nor in use makes the
        // runner throw IllegalArgumentException naming that state and end its log with the trace.
        surface.terminationFuture.completeExceptionally(IllegalStateException())
        val error = assertThrows(IllegalArgumentException::class.java) { TaskRunner(6, surface, "at trace").run() }
        assertTrue(error.message!!.contains("[closed: false, use_count: 0]"))
        assertTrue(log().endsWith("Stack Trace:\nat trace"))
    }

    @Test
    fun timesOutUnfinishedSurfaceList() {
        val list = ListFuture()
        val completer = ListFuture()
        DeferredRunner(TimeoutExecutor(Handler(Looper.getMainLooper())), list, Completer(completer), 3).run()
        // TimeoutExecutor waits 5000 ms, so at 4999 ms the completer is pending and the final
        // millisecond fails it with TimeoutException and cancels the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999))
        assertFalse(completer.isDone)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertTrue(failure(completer) is TimeoutException)
        assertTrue(list.isCancelled)
    }

    @Test
    fun finishedListIsNotTimedOut() {
        val list = ListFuture()
        list.complete(null)
        val completer = ListFuture()
        // A list that already finished leaves the completer pending and is not cancelled.
        TaskRunner(7, list, Completer(completer)).run()
        assertFalse(completer.isDone || list.isCancelled)
    }

    @Test
    fun awaitsCaptureResultOfLatestSessionKeepingListenerUntilThen() {
        val control = CaptureControl(direct)
        val session = mock(CameraCaptureSession::class.java)
        val request = mock(CaptureRequest::class.java)
        // The repeating request returns sequence id 5, which becomes the session id the listener
        // waits for.
        `when`(session.setRepeatingRequest(request, control.callbacks, null)).thenReturn(5)
        control.setRepeatingRequest(session, request)
        val done = ListFuture()
        TaskRunner(20, control, Completer(done)).run()
        // Id 4 is below 5, so the listener stays (5 - 4 = 1 entry); id 5 completes the future and
        // drops it, leaving 0.
        for (id in 4..5) {
            control.callbacks.onCaptureCompleted(session, request, TotalCaptureResultBuilder.newBuilder().setSequenceId(id).build())
            assertEquals(5 - id, control.callbacks.listeners.size)
        }
        assertNull(done.get(5, TimeUnit.SECONDS))
    }

    @Test
    fun tellsWhetherUseCaseIsAttached() {
        val camera = CameraImpl()
        val answers = ArrayList<Any?>()
        // Each ask records whether the current useCase is attached, read through a future the
        // runner completes.
        fun ask() = answers.add(ListFuture().also { TaskRunner(24, camera, Completer(it)).run() }.get())
        ask()
        camera.useCase = "preview"
        // Attached but inactive, so the true answer depends only on attached.
        camera.attachState.attachInfo[CameraImpl.useCaseId("preview")] = AttachInfo(true, false)
        ask()
        assertEquals(listOf(false, true), answers)
    }

    @Test
    fun inactiveUseCaseLeavesOnlyWhenNotAttached() {
        val camera = CameraImpl()
        val info = camera.attachState.attachInfo
        info += mapOf("attached" to AttachInfo(true, true), "detached" to AttachInfo(false, true), "live" to AttachInfo(true, true))
        // Deactivating an attached use case keeps its entry with active cleared; a detached one is
        // removed; liveUseCases then holds only the entry still attached and active.
        TaskRunner(26, camera, "attached").run()
        TaskRunner(26, camera, "detached").run()
        assertEquals(setOf("attached", "live"), info.keys)
        assertFalse(info.getValue("attached").active)
        assertEquals(setOf("live"), camera.liveUseCases)
    }

    @Test
    fun notifiesStateAndConfig() {
        val listener = mock(CameraListener::class.java)
        val state = CameraState()
        val config = CameraConfig()
        // Each runner hands its value to the matching listener method, state first, then config.
        TaskRunner(21, listener, state).run()
        TaskRunner(22, listener, config).run()
        verify(listener).onStateChanged(state)
        verify(listener).onConfigChanged(config)
    }

    @Test
    fun registeredObserverGetsCurrentValue() {
        val heard = ArrayList<Any?>()
        // The observer hears the observable's value once, at registration.
        TaskRunner(27, StateObserver { heard.add(it) }, ConstantObservable("open")).run()
        assertEquals(listOf("open"), heard)
    }

    @Test
    fun dispatchesEntryToHandler() {
        val heard = ArrayList<Any?>()
        // The entry's key and value reach the handler as two arguments, key first.
        DeferredRunner(EntryDispatcher(), EntryHandler { key, value -> heard.addAll(listOf(key, value)) }, mutableMapOf("k" to 1).entries.first(), 2).run()
        assertEquals(listOf("k", 1), heard)
    }

    @Test
    fun forwardsSurfacePreparedToDelegate() {
        val delegate = mock(CameraCaptureSession.StateCallback::class.java)
        val session = mock(CameraCaptureSession::class.java)
        val surface = mock(Surface::class.java)
        // With the direct executor the deferred surface-prepared call completes before verify
        // runs.
        SessionStateCallback(delegate, direct).onSurfacePrepared(session, surface)
        verify(delegate).onSurfacePrepared(session, surface)
    }
}
