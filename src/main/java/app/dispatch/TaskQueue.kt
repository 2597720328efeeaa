package app.dispatch

import java.util.concurrent.Executor
import java.util.logging.Logger

/**
 * Tasks waiting to run, in order. Scheduling starts one [DispatchWorker] on [executor] when none
 * is running; the worker takes tasks through [next] until none is left.
 */
class TaskQueue(val executor: Executor, val clock: Clock = Clock { System.nanoTime() }) {

    /** Source of the nanosecond readings in the run log. */
    fun interface Clock {
        fun nanoTime(): Long
    }

    private val ready = ArrayDeque<Task>()
    private var workerRunning = false

    internal fun add(task: Task) {
        val startWorker = synchronized(this) {
            ready.addLast(task)
            !workerRunning.also { workerRunning = true }
        }
        if (startWorker) executor.execute(DispatchWorker(this))
    }

    /** The next task, or null when none is left (the worker then ends). Called under this lock. */
    fun next(): Task? = ready.removeFirstOrNull().also { if (it == null) workerRunning = false }

    companion object {
        val logger: Logger = Logger.getLogger(TaskQueue::class.java.name)

        /** Runs [task], taken from [queue], on the calling thread. */
        @Suppress("UNUSED_PARAMETER")
        fun runTask(queue: TaskQueue, task: Task) = task.block()
    }
}
