package concurrent

import android.os.Handler
import app.task.EntryHandler

/** Runs each runnable once the surface-list timeout has passed. */
class TimeoutExecutor(private val handler: Handler) {
    fun execute(runnable: Runnable) {
        handler.postDelayed(runnable, 5000)
    }
}

class EntryDispatcher {
    fun dispatch(handler: EntryHandler, entry: MutableMap.MutableEntry<*, *>) = handler.handle(entry.key, entry.value)
}
