/*
 * Tells a callback which Event its HostActivity just moved through.
 */
package component

import androidx.fragment.app.HostActivity
import lifecycle.Event

fun interface ActivityCallback {
    fun onActivityEvent(host: HostActivity, event: Event)
}
