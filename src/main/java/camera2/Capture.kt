package camera2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import app.task.TaskRunner
import java.util.concurrent.Executor

fun interface CaptureResultListener {
    /** Returns true when the listener is done and is to be dropped. */
    fun onCaptureResult(result: TotalCaptureResult): Boolean
}

class CaptureCallbackSet(private val executor: Executor) : CameraCaptureSession.CaptureCallback() {
    val listeners = HashSet<CaptureResultListener>()

    override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
        executor.execute(TaskRunner(23, this, result))
    }
}

class CaptureControl(executor: Executor) {
    val callbacks = CaptureCallbackSet(executor)
    private var sessionId = -1

    /** Makes [request] the session's repeating request; its sequence id is the latest session update. */
    fun setRepeatingRequest(session: CameraCaptureSession, request: CaptureRequest) {
        sessionId = session.setRepeatingRequest(request, callbacks, null)
    }

    fun sessionId() = sessionId
}
