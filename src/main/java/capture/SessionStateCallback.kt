/*
 * Wraps a session StateCallback: configured and configure-failed calls reach delegate at once on
 * the caller's thread, while surface-prepared calls go to executor as a DeferredRunner.
 */
package capture

import android.hardware.camera2.CameraCaptureSession
import android.view.Surface
import app.task.DeferredRunner
import java.util.concurrent.Executor

class SessionStateCallback(
    val delegate: CameraCaptureSession.StateCallback,
    private val executor: Executor,
) : CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) = delegate.onConfigured(session)

    override fun onConfigureFailed(session: CameraCaptureSession) = delegate.onConfigureFailed(session)

    override fun onSurfacePrepared(session: CameraCaptureSession, surface: Surface) =
        executor.execute(DeferredRunner(this, session, surface, 11))
}

/**
 * Calls the delegate's onSurfacePrepared directly, with the same session and surface.
 */
object SessionCallbackCompat {
    fun onSurfacePrepared(delegate: CameraCaptureSession.StateCallback, session: CameraCaptureSession, surface: Surface) =
        delegate.onSurfacePrepared(session, surface)
}
