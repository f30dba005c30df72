/*
 * Task bookkeeping: active and pending sets plus a by-key index. start hands a task and its
 * request to a TaskRunner, and does nothing while the request is null.
 */
package queue

import app.task.TaskRunner

fun interface TaskOwner {
    fun isFinished(): Boolean
}

class TaskHandle(val owner: TaskOwner)

class TaskRequest(val prepare: Runnable, val handle: TaskHandle?, private val key: String?) {
    fun key() = key
}

class QueuedTask(var request: TaskRequest?, val onStart: Runnable)

class TaskQueue {
    val active = HashSet<QueuedTask>()
    val pending = HashSet<QueuedTask>()
    val byKey = HashMap<String, QueuedTask>()

    fun start(task: QueuedTask) {
        TaskRunner(9, task, task.request ?: return).run()
    }
}
