package androidx.concurrent.futures

import futures.ListFuture

/** The completer of [future]: [a] completes it with a value, [b] fails it. */
class k_2(val future: ListFuture) {
    fun a(value: Any?) = future.complete(value)

    fun b(throwable: Throwable) = future.completeExceptionally(throwable)
}
