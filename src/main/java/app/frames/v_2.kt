package app.frames

/**
 * One pointer's packet: [a] pointer id, [b] sequence id, [c] timestamp (hit tests read it), [d]
 * active; [f], [g], [h] the sequence id, timestamp and sent flag kept from the previous build (the
 * frame's own, and false, when it is new); [i] pointer type; [e], [j], [k], [l] as the frame gave them.
 */
class v_2(
    val a: Long, val b: Long, val c: Long, val d: Boolean, val e: Float, val f: Long, val g: Long,
    val h: Boolean, val i: Int, val j: Long, val k: Long, val l: Long
) {
    internal var consumed = false

    /** True once a tracked node consumed this packet. */
    fun b(): Boolean = consumed
}
