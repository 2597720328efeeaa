/*
 * Drives a TaskLane over a TaskQueue whose executor only records each Runnable and whose clock
 * advances by 1,500,000 on every read. It checks that tasks run in order, that a failing task
 * rethrows only after the worker has resubmitted itself, and what the FINE log lines record for
 * start, finish and failure.
 */
package app.dispatch

import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class DispatchWorkerTest {
    @Test
    fun runsTasksInOrderAndHandsItselfBackBeforeAFailureLeaves() {
        val workers = ArrayList<Runnable>()
        var now = 0L
        // Start and end of each task are one clock read apart, a difference of 1,500,000, which
        // the log shows rounded as "2 ms".
        val lane = TaskLane(TaskQueue({ workers += it }, { now += 1_500_000; now }), "Q1")
        val ran = ArrayList<String>()
        val lines = ArrayList<String>()
        val log = object : Handler() {
            override fun publish(record: LogRecord) { lines += record.message }
            override fun flush() {}
            override fun close() {}
        }
        TaskQueue.logger.level = Level.FINE
        TaskQueue.logger.addHandler(log)
        try {
            lane.schedule(Task("a") { ran += "a" })
            lane.schedule(Task("boom") { error("gagal") })
            lane.schedule(Task("c") { ran += "c" })
            // Three schedules submit just one worker, so the lane keeps a single worker while it
            // has queued work.
            assertEquals(1, workers.size)
            assertThrows(IllegalStateException::class.java) { workers[0].run() }
            // The worker was queued again before the exception left run, so the same Runnable is
            // resubmitted and goes on to run "c".
            assertSame(workers[0], workers[1])
            workers[1].run()
            assertEquals(listOf("a", "c"), ran)
            // The worker is not resubmitted once the queue drains, so the next schedule submits a
            // new one, which brings the count to three.
            assertEquals(2, workers.size)
            lane.schedule(Task("d") { ran += "d" })
            assertEquals(3, workers.size)
        } finally {
            TaskQueue.logger.removeHandler(log)
            // Setting the level back to null makes the logger inherit its parent's level again.
            TaskQueue.logger.level = null
        }
        assertEquals(
            listOf(
                "Q1 starting              : a", "Q1 finished run in   2 ms: a",
                "Q1 starting              : boom", "Q1 failed a run in   2 ms: boom",
                "Q1 starting              : c", "Q1 finished run in   2 ms: c"
            ),
            lines
        )
    }
}
