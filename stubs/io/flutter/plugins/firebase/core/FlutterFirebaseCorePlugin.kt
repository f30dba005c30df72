// Stand-in for the FlutterFire core plug-in, which cannot be had here: the two calls the app makes, on real FirebaseApps.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class FlutterFirebaseCorePlugin {
    companion object {
        /** Completes [tcs] with the app's name and options. */
        @Suppress("UNCHECKED_CAST")
        fun n(plugin: FlutterFirebaseCorePlugin, app: FirebaseApp, tcs: TaskCompletionSource<*>) {
            val options = app.options
            (tcs as TaskCompletionSource<Any?>).setResult(
                mapOf(
                    "name" to app.name,
                    "options" to mapOf(
                        "apiKey" to options.apiKey,
                        "appId" to options.applicationId,
                        "projectId" to options.projectId,
                    ),
                ),
            )
        }

        /** Deletes the app named [appName]; fails [tcs] when there is none. */
        @Suppress("UNCHECKED_CAST")
        fun m(tcs: TaskCompletionSource<*>, appName: String) {
            try {
                FirebaseApp.getInstance(appName).delete()
                (tcs as TaskCompletionSource<Any?>).setResult(null)
            } catch (e: Exception) {
                tcs.setException(e)
            }
        }
    }
}
