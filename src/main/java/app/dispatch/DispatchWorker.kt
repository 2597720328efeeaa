/*
 * Runs queued tasks in a loop. Each task is taken from the dispatcher while holding its lock, then
 * run outside the lock. If a run throws, the worker resubmits itself to the dispatcher's executor
 * before the exception leaves run(), so draining continues on a fresh run. At FINE level, each
 * run's duration is logged using the lane owner's clock.
 */
package app.dispatch

import java.util.logging.Level

internal class DispatchWorker(private val dispatcher: TaskQueue) : Runnable {

    override fun run() {
        while (true) {
            val task: Task = synchronized(dispatcher) {
                // A null from next() ends this worker, and returning from inside synchronized
                // releases the lock.
                dispatcher.next() ?: return
            }
            val lane: TaskLane = task.lane!!
            val isLoggable: Boolean = TaskQueue.logger.isLoggable(Level.FINE)
            var startNs: Long = -1
            if (isLoggable) {
                startNs = lane.owner.clock.nanoTime()
                DispatchLog.log(task, lane, "starting")
            }
            var completed: Boolean = false
            try {
                TaskQueue.runTask(dispatcher, task)
                completed = true
            } finally {
                if (completed) {
                    if (isLoggable) {
                        DispatchLog.log(task, lane, "finished run in " + DispatchLog.format(lane.owner.clock.nanoTime() - startNs))
                    }
                } else {
                    // The failed run is logged even when rescheduling the worker throws.
                    try {
                        // This is reached only while the exception is propagating; the new run of
                        // this same worker picks up the next task.
                        dispatcher.executor.execute(this)
                    } finally {
                        if (isLoggable) {
                            DispatchLog.log(task, lane, "failed a run in " + DispatchLog.format(lane.owner.clock.nanoTime() - startNs))
                        }
                    }
                }
            }
        }
    }
}
