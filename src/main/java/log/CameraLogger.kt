/*
 * Forwards error and debug messages to android.util.Log; debug can carry a throwable.
 */
package log

import android.util.Log

object CameraLogger {
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun debug(tag: String, message: String, throwable: Throwable? = null) {
        Log.d(tag, message, throwable)
    }
}
