package androidx.camera.core.impl

import core.StateObserver
import futures.ListFuture
import log.CameraLogger
import java.util.concurrent.atomic.AtomicInteger

/** A surface whose [terminationFuture] settles once it is closed with no use left. */
class DeferrableSurface {
    val lock = Any()
    var closed = false
    var useCount = 0
    val terminationFuture = ListFuture()

    init {
        totalCount.incrementAndGet()
    }

    fun logCounts(message: String, total: Int, used: Int) {
        CameraLogger.debug("DeferrableSurface", "$message[total_surfaces=$total, used_surfaces=$used]($this)")
    }

    fun close() {
        synchronized(lock) {
            closed = true
            if (useCount == 0) terminationFuture.complete(null)
        }
    }

    companion object {
        val totalCount = AtomicInteger()

        val usedCount = AtomicInteger()
    }
}

class AttachInfo(var attached: Boolean, var active: Boolean)

class CameraState

class CameraConfig

interface CameraListener {
    fun onStateChanged(state: CameraState)

    fun onConfigChanged(config: CameraConfig)
}

class ConstantObservable(val value: Any?) {
    /** Hands [observer] the current value, which never changes, so nothing is kept to notify later. */
    fun addObserver(observer: StateObserver) = observer.onChanged(value)
}
