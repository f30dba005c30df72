package app.task

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface
import camera.ReleasableNode
import util.Consumer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/** Feeds input surfaces to its [renderer] on the thread of [handler], its GL thread. */
class SurfaceProcessor(val handler: Handler) : SurfaceTexture.OnFrameAvailableListener, ReleasableNode {
    val renderer = GlRenderer()
    val executor = Executor { handler.post(it) }
    val outputs: MutableMap<SurfaceOutput, Surface> = HashMap()
    var inputSurfaceCount = 0
    var released = false

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        if (!released) renderer.render(surfaceTexture)
    }

    /** The renderer is released now, or by the last input surface's listener. */
    override fun release() {
        released = true
        if (inputSurfaceCount == 0) renderer.release()
    }
}

/** An output surface; its close request reaches [eventListener] on [executor]. */
class SurfaceOutput(val surface: Surface) {
    val lock = Any()
    var executor: Executor? = null
    var eventListener: Consumer? = null
    var closePending = false

    /** With no listener yet the request waits in [closePending] for the listener to be set. */
    fun requestClose() {
        val listener = synchronized(lock) {
            if (eventListener == null) closePending = true
            eventListener
        } ?: return
        executor!!.execute(TaskRunner(this, AtomicReference(listener)))
    }
}

/** Releases an input surface once its request is done with it. */
class InputSurfaceListener(
    val processor: SurfaceProcessor,
    val texture: SurfaceTexture,
    val surface: Surface,
) : Consumer {
    override fun accept(obj: Any?) {
        TaskRunner(25, surface, texture).run()
        processor.inputSurfaceCount--
        if (processor.released) processor.release()
    }
}
