/*
 * schedule queues a DeferredRunner with the scheduler, target, callback and event on executor and
 * returns at once; queued work such as StoreRunner reads guard from the scheduler.
 */
package scheduler

import app.task.DeferredRunner
import callback.ScheduleCallback
import jobs.EventStore
import transport.TransportEvent
import transport.TransportTarget
import uploader.BackendImpl
import java.util.concurrent.Executor
import java.util.logging.Logger

/** Stores each event for its target, decorated by the target's backend, on [executor]. */
class EventScheduler(
    private val executor: Executor,
    val backendRegistry: Map<String, BackendImpl>,
    val guard: EventStore,
) {
    fun schedule(target: TransportTarget, event: TransportEvent, callback: ScheduleCallback) {
        executor.execute(DeferredRunner(this, target, callback, event))
    }

    companion object {
        /**
         * A java.util.logging logger named after the class.
         */
        val LOGGER: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}
