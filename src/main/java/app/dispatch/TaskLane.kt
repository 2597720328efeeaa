package app.dispatch

/** A named lane of tasks run by its [owner] queue. */
class TaskLane(val owner: TaskQueue, val name: String) {

    /** Hands [task] to the owner queue; it runs after the tasks scheduled before it. */
    fun schedule(task: Task) {
        task.lane = this
        owner.add(task)
    }
}
