package app.frames

/** One input event: a frame per pointer it reports. */
class FrameInput(val frames: List<Frame>) {
    /**
     * One pointer's frame: [keptTimestamp] is the timestamp kept for the next build; [pressure],
     * [type], [history], [scrollDelta] and [originalTimestamp] go into the packet as given.
     */
    class Frame(
        val pointerId: Long, val sequenceId: Long, val keptTimestamp: Long, val timestamp: Long,
        val active: Boolean, val pressure: Float, val type: Int, val history: Long,
        val scrollDelta: Long, val originalTimestamp: Long
    )
}
