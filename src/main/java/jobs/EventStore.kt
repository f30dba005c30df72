/*
 * Keeps one event list per target, made on first persist; persist takes no lock, while runLocked
 * runs a block under the store's lock.
 */
package jobs

import transport.TransportEvent
import transport.TransportTarget

class EventStore {
    private val lock = Any()
    val events = HashMap<TransportTarget, MutableList<TransportEvent>>()

    fun runLocked(runnable: Runnable) = synchronized(lock) { runnable.run() }

    fun persist(target: TransportTarget, event: TransportEvent) {
        events.getOrPut(target) { ArrayList() }.add(event)
    }
}
