package androidx.camera.core.impl

import core.StateObserver
import futures.ListFuture
import log.CameraLogger
import java.util.concurrent.atomic.AtomicInteger

/** A surface whose termination future [e] settles once it is closed with no use left. */
class DeferrableSurface {
    val a_3 = Any()
    var c = false
    var b = 0
    val e = ListFuture()

    init {
        n.incrementAndGet()
    }

    fun e(message: String, remaining: Int, used: Int) {
        CameraLogger.debug("DeferrableSurface", "$message[total_surfaces=$remaining, used_surfaces=$used]($this)")
    }

    fun close() {
        synchronized(a_3) {
            c = true
            if (b == 0) e.complete(null)
        }
    }

    companion object {
        val n = AtomicInteger()

        val m = AtomicInteger()
    }
}

/** A use case's attach state: [c] attached, [d] active. */
class l0_2(var c: Boolean, var d: Boolean)

class o_2

class k_2

interface i_2 {
    fun b(state: o_2)

    fun c(config: k_2)
}

class L_2(val value: Any?) {
    /** Hands [observer] the current value, which never changes, so nothing is kept to notify later. */
    fun a(observer: StateObserver) = observer.onChanged(value)
}
