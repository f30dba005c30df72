// Stand-in for the FlutterFire auth plug-in: sign-in is not rebuilt, and no user is ever signed in.
package io.flutter.plugins.firebase.auth

import com.google.android.gms.tasks.TaskCompletionSource

class GeneratedAndroidFirebaseAuth {
    class AuthPigeonFirebaseApp(val appName: String)

    interface Result<T> {
        fun success(result: T)

        fun error(error: Throwable)
    }
}

class FlutterFirebaseAuthUser {
    companion object {
        /** Answers the current user's token: with no signed-in user, an error naming the app. */
        fun F(app: GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp, result: GeneratedAndroidFirebaseAuth.Result<*>, forceRefresh: Boolean) {
            result.error(IllegalStateException("No user is signed in to " + app.appName))
        }
    }
}

class FlutterFirebaseAuthPlugin {
    companion object {
        /** Signs out, which leaves no user, and completes [tcs]. */
        @Suppress("UNCHECKED_CAST")
        fun M(plugin: FlutterFirebaseAuthPlugin, tcs: TaskCompletionSource<*>) {
            (tcs as TaskCompletionSource<Any?>).setResult(null)
        }
    }
}
