/*
 * Shares one single-thread executor, so its tasks run one at a time, in submission order.
 */
package concurrent

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object SharedExecutors {
    private val executor = Executors.newSingleThreadExecutor()

    fun defaultExecutor(): Executor = executor
}
