package app.frames

import android.util.LongSparseArray

class FrameBuilder {

    val cache = LongSparseArray<CacheEntry>()

    fun buildFrames(input: FrameInput, clock: FrameClock): BuiltFrame {
        // The accumulator is pre-sized to the input frame count and the same instance is returned
        // from every step, so one keyed collection holds all packets.
        val packets = input.frames.fold(LongSparseArray<Packet>(input.frames.size)) { st, frame ->
            val cached = cache.get(frame.pointerId)
            val sequenceId: Long
            val timestamp: Long
            val sent: Boolean
            // A frame with no cached entry uses its own sequenceId and timestamp; a cached one keeps its
            // earlier sequenceId and sent flag and maps its timestamp through clock.map.
            if (cached == null) {
                sequenceId = frame.sequenceId
                timestamp = frame.timestamp
                sent = false
            } else {
                sequenceId = cached.sequenceId
                timestamp = clock.map(cached.timestamp)
                sent = cached.sent
            }
            val packet = Packet(
                frame.pointerId,
                frame.sequenceId,
                frame.timestamp,
                frame.active,
                frame.pressure,
                sequenceId,
                timestamp,
                sent,
                frame.type,
                frame.history,
                frame.scrollDelta,
                frame.originalTimestamp
            )
            st.put(frame.pointerId, packet)
            // Only frames that are still active are remembered for the next build
            if (frame.active) {
                // Inside this branch frame.active is true, so every stored entry has sent = true.
                cache.put(frame.pointerId, CacheEntry(sequenceId = frame.sequenceId, timestamp = frame.keptTimestamp, sent = frame.active))
            } else {
                // Dropping the entry means the next build treats this frame as new.
                cache.remove(frame.pointerId)
            }
            st
        }
        return BuiltFrame(packets, 0, input)
    }

    class CacheEntry(val sequenceId: Long, val timestamp: Long, val sent: Boolean)
}
