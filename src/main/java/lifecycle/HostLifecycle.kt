/*
 * Sends each host lifecycle event to every observer; an ActivityObserver routes it by kind to its
 * ActivityCallback, paired with its host.
 */
package lifecycle

import androidx.fragment.app.HostActivity
import component.ActivityCallback

enum class Event { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY }

/** Tells its observers of each event the host moves through. */
class HostLifecycle {
    private val observers = ArrayList<ActivityObserver>()

    fun addObserver(observer: ActivityObserver) {
        observers.add(observer)
    }

    fun move(event: Event) {
        // Looping over a copy lets observers register during dispatch without a
        // ConcurrentModificationException; a new observer first hears the next event.
        for (observer in ArrayList(observers)) observer.onStateChanged(event)
    }
}

class ActivityObserver(
    val kind: Int,
    val callback: ActivityCallback,
    val host: HostActivity,
) {
    fun onStateChanged(event: Event) {
        when (kind) {
            TYPE_ACTIVITY_CALLBACK -> callback.onActivityEvent(host, event)
        }
    }

    companion object {
        private const val TYPE_ACTIVITY_CALLBACK = 1
    }
}
