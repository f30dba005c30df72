/*
 * Runs one step picked by kind: the persist kind casts its fields and stores the event under its
 * target in the scheduler's EventStore; other kinds do nothing.
 */
package androidx.camera.core.impl

import scheduler.EventScheduler
import transport.TransportEvent
import transport.TransportTarget

class StoreRunner(
    val target: Any?,
    val argument: Any?,
    val extra: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            TYPE_PERSIST_EVENT -> (target as EventScheduler).guard.persist(argument as TransportTarget, extra as TransportEvent)
        }
    }

    companion object {
        private const val TYPE_PERSIST_EVENT = 1
    }
}
