package util

/** Receives one value; the task layer's listener type. */
fun interface Consumer {
    fun accept(obj: Any?)
}
