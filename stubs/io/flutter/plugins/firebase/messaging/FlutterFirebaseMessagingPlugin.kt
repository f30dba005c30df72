// Stand-in for the FlutterFire messaging plug-in, which cannot be had here: it keeps the auto-init flag itself.
package io.flutter.plugins.firebase.messaging

import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseMessagingPlugin {
    var autoInitEnabled = false

    companion object {
        /** Sets the auto-init flag from `arguments["enabled"]` and completes [tcs] with it. */
        @Suppress("UNCHECKED_CAST")
        fun p(plugin: FlutterFirebaseMessagingPlugin, arguments: Map<*, *>, tcs: TaskCompletionSource<*>) {
            plugin.autoInitEnabled = arguments["enabled"] as Boolean
            (tcs as TaskCompletionSource<Any?>).setResult(mapOf("isAutoInitEnabled" to plugin.autoInitEnabled))
        }
    }
}
