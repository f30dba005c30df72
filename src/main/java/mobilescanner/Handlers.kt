/*
 * Holders for a Flutter event sink and a pending method result, both null until set.
 */
package mobilescanner

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class ScannerEventHandler {
    var eventSink: EventChannel.EventSink? = null
}

class ScannerHandler {
    var pendingResult: MethodChannel.Result? = null
}
