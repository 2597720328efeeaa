package n4

/** One input event: a frame per pointer it reports. */
class b_2(val a: List<Frame>) {
    /**
     * One pointer's frame: [a] pointer id, [b] sequence id, [c] timestamp kept for the next build,
     * [d] timestamp, [e] active; [f], [g] (pointer type), [i], [j_2] and [k] go into the packet as given.
     */
    class Frame(
        val a: Long, val b: Long, val c: Long, val d: Long, val e: Boolean, val f: Float,
        val g: Int, val i: Long, val j_2: Long, val k: Long
    )
}
