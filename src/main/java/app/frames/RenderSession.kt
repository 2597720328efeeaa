package app.frames

import n4.b_2
import app.frames.D_2
import app.frames.g_2
import app.frames.k_2
import app.frames.n_2
import x0.C_2
import x0.t_2

class RenderSession(
    val context: C_2
) {

    val renderer = g_2(context.D.b)
    val frameBuilder = FrameBuilder()
    val pending = t_2()
    var running = false

    fun render(input: b_2, clock: D_2, force: Boolean): Int {
        // A call made while a render is in progress returns 0, which has neither result bit set.
        if (running) {
            return 0
        }
        try {
            running = true
            val frame = frameBuilder.buildFrames(input, clock)

            val frames = frame.b
            // This is true only when no packet has d or h set. An empty frame list also gives
            // true.
            val isPartialUpdate = (0 until frames.h()).all { index ->
                val packet = frames.i(index)
                !packet.d && !packet.h
            }

            for (index in 0 until frames.h()) {
                val packet = frames.i(index)
                // When isPartialUpdate is true, every packet is processed. Otherwise only packets
                // accepted by n_2.a are processed.
                if (!isPartialUpdate && !n_2.a(packet)) {
                    continue
                }

                val typeMatches = p0.c_2.o(packet.i, 1)
                context.z(packet.c, pending, typeMatches, true)

                if (pending.isNotEmpty()) {
                    renderer.a(packet.a, pending, n_2.a(packet))
                    // One pending buffer is reused for all packets, so it is cleared before the
                    // next packet fills it.
                    pending.clear()
                }
            }

            renderer.b.c()
            val invalidate = renderer.b(frame, force)
            val refresh = (0 until frames.h()).any { index ->
                val packet = frames.i(index)
                !f0.c_2.b(n_2.f(packet, true), 0L) && packet.b()
            }

            // Bit 0: the renderer was invalidated, bit 1: a packet still needs a refresh
            return (if (invalidate) 1 else 0) or (if (refresh) 2 else 0)
        } finally {
            // Runs on every exit, including exceptions, so a failed render never blocks later
            // renders.
            running = false
        }
    }

    fun dispose() {
        // Skipped during a render, so cached state and renderer entries are never cleared
        // mid-build.
        if (!running) {
            frameBuilder.cache.a()
            val entries = renderer.b.a
            val size = entries.i
            // The do-while loop reads index 0 before checking the bound, so an empty list must be
            // excluded here.
            if (size > 0) {
                val content = entries.g
                var index = 0
                do {
                    (content[index] as k_2).d()
                } while (++index < size)
            }
            renderer.b.a.i()
        }
    }
}
