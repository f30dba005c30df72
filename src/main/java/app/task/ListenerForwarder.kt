package app.task

import core.ResultCallback
import fontrequest.FontRequests
import fontrequest.FontResult
import java.util.ArrayList
import util.Consumer

/**
 * [Consumer] whose behaviour is selected by [kind]: forwarding to a set
 * listener, reporting a font result, or handing a result to every listener
 * pending under the key held in [primary].
 */
class ListenerForwarder(
    var primary: Any?,
    val kind: Int,
) : Consumer {
    /**
     * The no-arg form forwards, with primary null until a listener is set.
     */
    constructor() : this(null, TYPE_FORWARDING)

    override fun accept(obj: Any?) {
        when (kind) {
            TYPE_FORWARDING -> {
                // A missing listener fails fast instead of silently dropping obj.
                if (primary == null) {
                    throw NullPointerException("Listener is not set.")
                }
                (primary as Consumer).accept(obj)
            }
            TYPE_FONT_RESULT -> {
                // A null result is replaced by FontResult(-3) before the callback is called.
                val result = obj as FontResult? ?: FontResult(-3)
                (primary as ResultCallback).onResult(result)
            }
            else -> {
                val result = obj as FontResult?
                val list: ArrayList<*>
                // The list is taken and removed under LOCK, so each listener runs once, and
                // callbacks run without LOCK held. An unknown key returns without calling anyone.
                synchronized(FontRequests.LOCK) {
                    val pending = FontRequests.PENDING
                    list = pending.get(primary as String) as ArrayList<*>?
                        ?: return
                    pending.remove(primary as String)
                }
                for (listener in list) {
                    (listener as Consumer).accept(result)
                }
            }
        }
    }

    companion object {
        private const val TYPE_FORWARDING = 0
        private const val TYPE_FONT_RESULT = 1
    }
}
