package camera

import androidx.concurrent.futures.k_2
import futures.ListFuture
import util.Consumer

object FutureAdapter {
    /** Makes a future, hands its completer to [resolver] and returns the future. */
    fun from(resolver: Consumer): ListFuture {
        val future = ListFuture()
        resolver.accept(k_2(future))
        return future
    }
}
