package androidx.camera.core.impl

import scheduler.EventScheduler
import transport.TransportEvent
import transport.TransportTarget

class F_2(
    val a: Any?,
    val b: Any?,
    val c: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            TYPE_PERSIST_EVENT -> (a as EventScheduler).guard.persist(b as TransportTarget, c as TransportEvent)
        }
    }

    companion object {
        private const val TYPE_PERSIST_EVENT = 1
    }
}
