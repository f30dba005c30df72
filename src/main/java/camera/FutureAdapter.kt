package camera

import androidx.concurrent.futures.k_2
import futures.ListFuture
import util.Consumer

object FutureAdapter {
    fun from(resolver: Consumer): ListFuture {
        val future = ListFuture()
        resolver.accept(k_2(future))
        return future
    }
}
