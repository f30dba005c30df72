package camera

import android.util.Size
import android.view.Surface
import app.task.SurfaceOutput
import util.Consumer
import java.util.concurrent.Executor

/** What [app.task.GlRenderer.initialize] takes. */
class RenderConfig

interface ReleasableNode {
    fun release()
}

class SurfaceOutputEvent(val output: SurfaceOutput)

class SurfaceRequest(val resolution: Size) {
    private var onRelease: Runnable? = null

    fun provideSurface(surface: Surface, executor: Executor, listener: Consumer) {
        onRelease = Runnable { executor.execute { listener.accept(surface) } }
    }

    /** Tells the provider's listener, once, that the surface is no longer used. */
    fun release() {
        onRelease?.run()
        onRelease = null
    }
}
