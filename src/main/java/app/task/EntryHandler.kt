package app.task

/** Takes a map entry's key and value; handed in. */
fun interface EntryHandler {
    fun handle(key: Any?, value: Any?)
}
