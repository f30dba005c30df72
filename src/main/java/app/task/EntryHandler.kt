/*
 * Callback that receives one map entry as a separate key and value.
 */
package app.task

fun interface EntryHandler {
    fun handle(key: Any?, value: Any?)
}
