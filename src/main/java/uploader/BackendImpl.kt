package uploader

import android.os.Build
import transport.TransportEvent

class BackendImpl {
    /** A copy of [event] with the device's fields added to its metadata. */
    fun decorate(event: TransportEvent) = event.copy(
        metadata = event.metadata + mapOf(
            "model" to Build.MODEL,
            "sdk-version" to Build.VERSION.SDK_INT.toString(),
        ),
    )
}
