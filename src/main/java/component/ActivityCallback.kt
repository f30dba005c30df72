package component

import androidx.fragment.app.O_2
import lifecycle.Event

fun interface ActivityCallback {
    fun onActivityEvent(host: O_2, event: Event)
}
