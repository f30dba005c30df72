package core

import fontrequest.FontResult

/** Hears the values of an observable; handed in. */
fun interface StateObserver {
    fun onChanged(value: Any?)
}

/** Hears a font result; handed in. */
fun interface ResultCallback {
    fun onResult(result: FontResult)
}
