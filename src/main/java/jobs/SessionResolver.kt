package jobs

import androidx.concurrent.futures.Completer
import camera2.CaptureControl
import camera2.CaptureResultListener
import util.Consumer

/** Completes its completer at the first capture result whose sequence id reaches [sessionId]. */
class SessionResolver(private val control: CaptureControl, private val sessionId: Int) : Consumer {
    override fun accept(obj: Any?) {
        val completer = obj as Completer
        control.callbacks.listeners.add(
            CaptureResultListener { result ->
                val reached = result.sequenceId >= sessionId
                if (reached) completer.set(null)
                reached
            },
        )
    }
}
