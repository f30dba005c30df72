// Stand-in for the GL renderer, which is not rebuilt: it keeps the state checks and bookkeeping and draws nothing.
package app.task

import android.graphics.SurfaceTexture
import android.view.Surface
import camera.RenderConfig

class GlRenderer {
    private var initialized = false
    private var glThread: Thread? = null
    var textureId = -1
        private set
    val outputSurfaces = HashMap<Surface, Any>()

    /** Binds the renderer to the calling thread, its GL thread, and names its input texture. */
    fun initialize(config: RenderConfig) {
        checkInitialized(false)
        glThread = Thread.currentThread()
        textureId = ++textures
        initialized = true
    }

    fun checkInitialized(expected: Boolean) =
        check(initialized == expected) { if (expected) "Renderer is not initialized" else "Renderer is initialized" }

    fun checkGlThread() = check(Thread.currentThread() == glThread) { "Not in the GL thread" }

    fun render(texture: SurfaceTexture) {
        checkInitialized(true)
        checkGlThread()
    }

    fun release() {
        initialized = false
        glThread = null
        textureId = -1
        outputSurfaces.clear()
    }

    companion object {
        /** The value of an output surface that has nothing to draw to yet. */
        val NO_OUTPUT = Any()
        private var textures = 0
    }
}
