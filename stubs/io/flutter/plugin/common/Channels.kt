// Stand-in for the Flutter engine's channels, which cannot be had here: only the reply types the app calls.
package io.flutter.plugin.common

class MethodChannel {
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }
}

class EventChannel {
    interface EventSink {
        fun success(event: Any?)
    }
}
