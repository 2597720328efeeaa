package app.frames

/**
 * One pointer's packet ([timestamp] is what hit tests read). [previousSequenceId],
 * [previousTimestamp] and [previousSent] are kept from the previous build (the frame's own, and
 * false, when it is new); [pressure], [type], [history], [scrollDelta] and [originalTimestamp] are
 * as the frame gave them.
 */
class Packet(
    val pointerId: Long, val sequenceId: Long, val timestamp: Long, val active: Boolean,
    val pressure: Float, val previousSequenceId: Long, val previousTimestamp: Long,
    val previousSent: Boolean, val type: Int, val history: Long, val scrollDelta: Long,
    val originalTimestamp: Long
) {
    /** True once a tracked node consumed this packet. */
    var consumed = false
        internal set
}
