package concurrent

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object SharedExecutors {
    private val executor = Executors.newSingleThreadExecutor()

    /** The one background executor the camera code shares. */
    fun defaultExecutor(): Executor = executor
}
