/*
 * Checks the life cycle of SurfaceProcessor as driven through TaskRunner and DeferredRunner:
 * one-time renderer setup, input surfaces, output attach and close, and release. The processor
 * posts to a main-looper Handler, so removals and teardown happen only once idle() drains the
 * looper. Tests read the renderer's outputSurfaces and the processor's outputs maps directly to
 * see each step's effect.
 */
package app.task

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import androidx.concurrent.futures.Completer
import camera.RenderConfig
import camera.SurfaceRequest
import futures.ListFuture
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.inOrder
import org.mockito.Mockito.mock
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class SurfaceTest {
    private val processor = SurfaceProcessor(Handler(Looper.getMainLooper()))
    private val surface = Surface(SurfaceTexture(0))

    /**
     * Setup completes the returned future through a Completer, so a failure appears as an
     * ExecutionException from get().
     */
    private fun initialize() = ListFuture().also { DeferredRunner(processor, RenderConfig(), Completer(it), 1).run() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun secondInitialisationFails() {
        initialize()
        // A second setup on the same processor fails with IllegalStateException as the cause.
        assertTrue(assertThrows(ExecutionException::class.java) { initialize().get() }.cause is IllegalStateException)
    }

    @Test
    fun runsOneRunnableByReleaseState() {
        val ran = ArrayList<String>()
        // The second runnable runs while the processor is live, and the first runs after release.
        val runner = DeferredRunner(processor, Runnable { ran.add("released") }, Runnable { ran.add("live") }, 0)
        runner.run()
        processor.release()
        runner.run()
        assertEquals(listOf("live", "released"), ran)
    }

    @Test
    fun initialisesRendererThenCreatesInputSurfaceAndReleasesRendererAfterLastUse() {
        assertNull(initialize().get())
        val request = SurfaceRequest(Size(1280, 720))
        TaskRunner(1, processor, request).run()
        assertEquals(1, processor.inputSurfaceCount)
        processor.release()
        request.release()
        // The renderer stays initialised while the input surface is pending teardown, which is
        // posted and runs only after idle().
        processor.renderer.checkInitialized(true)
        idle()
        assertEquals(0, processor.inputSurfaceCount)
        processor.renderer.checkInitialized(false)
    }

    @Test
    fun attachesOutputsAndClosesOneOnRequest() {
        initialize()
        val drawn = Surface(SurfaceTexture(0))
        // A surface that is already mapped keeps its value, while a newly attached surface gets
        // the NO_OUTPUT marker.
        processor.renderer.outputSurfaces[drawn] = "drawn"
        val output = SurfaceOutput(surface)
        TaskRunner(0, processor, output).run()
        TaskRunner(0, processor, SurfaceOutput(drawn)).run()
        assertSame(GlRenderer.NO_OUTPUT, processor.renderer.outputSurfaces[surface])
        assertEquals("drawn", processor.renderer.outputSurfaces[drawn])
        assertSame(surface, processor.outputs[output])
        // A close request removes the output from both maps, but only once the looper runs.
        output.requestClose()
        idle()
        assertEquals(setOf(drawn), processor.outputs.values.toSet())
        assertEquals(setOf(drawn), processor.renderer.outputSurfaces.keys)
    }

    @Test
    fun attachOffGlThreadThrowsAndLeavesMap() {
        initialize()
        // Attaching from a thread other than the main looper's throws IllegalStateException before
        // the map changes.
        val attach = Executors.newSingleThreadExecutor().submit { TaskRunner(0, processor, SurfaceOutput(surface)).run() }
        assertTrue(assertThrows(ExecutionException::class.java) { attach.get() }.cause is IllegalStateException)
        assertTrue(processor.renderer.outputSurfaces.isEmpty())
    }

    @Test
    fun closeRequestedBeforeListenerIsActedOn() {
        initialize()
        val output = SurfaceOutput(surface)
        // A close requested before attaching is still honoured once the looper idles.
        output.requestClose()
        TaskRunner(0, processor, output).run()
        idle()
        assertTrue(processor.outputs.isEmpty())
    }

    @Test
    fun releasesSurfaceAndTexture() {
        val texture = mock(SurfaceTexture::class.java)
        val input = mock(Surface::class.java)
        TaskRunner(25, input, texture).run()
        val order = inOrder(input, texture)
        // The surface must be released before its texture.
        order.verify(input).release()
        order.verify(texture).release()
    }

    @Test
    fun otherKindsReleaseNodes() {
        val other = SurfaceProcessor(Handler(Looper.getMainLooper()))
        // Kind 99 releases both processors.
        TaskRunner(99, processor, other).run()
        assertTrue(processor.released && other.released)
    }
}
