package app.dispatch

/** A named piece of work; [lane] is set when it is scheduled. */
class Task(val name: String, internal val block: () -> Unit) {
    var lane: TaskLane? = null
}
