package app.dispatch

import okhttp3.internal.concurrent.formatDuration

/** FINE log lines of task runs. */
internal object DispatchLog {
    fun log(task: Task, lane: TaskLane, message: String) {
        TaskQueue.logger.fine("${lane.name} ${String.format("%-22s", message)}: ${task.name}")
    }

    /** [ns] as µs, ms or s, rounded, right-aligned in 6 characters. */
    fun format(ns: Long): String = formatDuration(ns)
}
