/*
 * Creates a ListFuture, hands its Completer to resolver to settle now or later, and returns the
 * future.
 */
package camera

import androidx.concurrent.futures.Completer
import futures.ListFuture
import util.Consumer

object FutureAdapter {
    fun from(resolver: Consumer): ListFuture {
        val future = ListFuture()
        resolver.accept(Completer(future))
        return future
    }
}
