/*
 * Single-method callbacks: one for a changed value, one for a FontResult.
 */
package core

import fontrequest.FontResult

fun interface StateObserver {
    fun onChanged(value: Any?)
}

fun interface ResultCallback {
    fun onResult(result: FontResult)
}
