package futures

import androidx.concurrent.futures.Completer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

class ListFuture : CompletableFuture<Any?>()

object FutureUtils {
    /**
     * Passes the value or failure of [source] to [completer] on [executor]. With [propagateCancel],
     * cancelling the completer's future cancels [source].
     */
    fun propagate(propagateCancel: Boolean, source: ListFuture, completer: Completer, executor: Executor) {
        source.whenCompleteAsync({ value, error ->
            if (error == null) completer.set(value) else completer.setException(error)
        }, executor)
        if (propagateCancel) {
            completer.future.whenComplete { _, _ ->
                if (completer.future.isCancelled) source.cancel(true)
            }
        }
    }
}
