/*
 * Consumer that acts by kind: closing an output removes the SurfaceOutput from the processor's
 * outputs and its surface from the renderer's outputSurfaces; the accepted value is ignored and
 * other kinds do nothing.
 */
package callback

import app.task.SurfaceOutput
import app.task.SurfaceProcessor
import util.Consumer

class ListenerAction(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : Consumer {
    override fun accept(obj: Any?) {
        when (kind) {
            TYPE_CLOSE_OUTPUT -> {
                val processor = target as SurfaceProcessor
                val output = argument as SurfaceOutput
                processor.outputs.remove(output)
                processor.renderer.outputSurfaces.remove(output.surface)
            }
        }
    }

    companion object {
        private const val TYPE_CLOSE_OUTPUT = 1
    }
}
