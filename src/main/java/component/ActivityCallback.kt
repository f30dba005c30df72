package component

import androidx.fragment.app.O_2
import lifecycle.Event

/** Hears of the host's lifecycle events; handed in. */
fun interface ActivityCallback {
    fun onActivityEvent(host: O_2, event: Event)
}
