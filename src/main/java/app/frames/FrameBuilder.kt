package app.frames

import n4.b_2
import q.p_2
import app.frames.D_2
import app.frames.h_2
import app.frames.v_2

class FrameBuilder {

    val cache = p_2<CacheEntry>()

    fun buildFrames(input: b_2, clock: D_2): h_2 {
        // The accumulator is pre-sized to the input frame count and the same instance is returned
        // from every step, so one keyed collection holds all packets.
        val packets = input.a.fold(p_2<v_2>(input.a.size)) { st, frame ->
            val cached = cache.c(frame.a)
            val sequenceId: Long
            val timestamp: Long
            val sent: Boolean
            // A frame with no cached entry uses its own b and d values; a cached one keeps its
            // earlier sequenceId and sent flag and maps its timestamp through clock.o.
            if (cached == null) {
                sequenceId = frame.b
                timestamp = frame.d
                sent = false
            } else {
                sequenceId = cached.sequenceId
                timestamp = clock.o(cached.timestamp)
                sent = cached.sent
            }
            val packet = v_2(
                frame.a,
                frame.b,
                frame.d,
                frame.e,
                frame.f,
                sequenceId,
                timestamp,
                sent,
                frame.g,
                frame.i,
                frame.j_2,
                frame.k
            )
            st.f(frame.a, packet)
            // Only frames that are still active are remembered for the next build
            if (frame.e) {
                // Inside this branch frame.e is true, so every stored entry has sent = true.
                cache.f(frame.a, CacheEntry(sequenceId = frame.b, timestamp = frame.c, sent = frame.e))
            } else {
                // Dropping the entry means the next build treats this frame as new.
                cache.g(frame.a)
            }
            st
        }
        return h_2(packets, 0, input)
    }

    class CacheEntry(val sequenceId: Long, val timestamp: Long, val sent: Boolean)
}
