package androidx.concurrent.futures

import futures.ListFuture

/** The completer of [future]: [set] completes it with a value, [setException] fails it. */
class Completer(val future: ListFuture) {
    fun set(value: Any?) = future.complete(value)

    fun setException(throwable: Throwable) = future.completeExceptionally(throwable)
}
