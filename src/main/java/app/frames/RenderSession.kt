package app.frames

class RenderSession(
    val context: HitTestSurface
) {

    val renderer = HitPathTracker(context.paths.root)
    val frameBuilder = FrameBuilder()
    val pending = HitTestResult()
    var running = false

    fun render(input: FrameInput, clock: FrameClock, force: Boolean): Int {
        // A call made while a render is in progress returns 0, which has neither result bit set.
        if (running) {
            return 0
        }
        try {
            running = true
            val frame = frameBuilder.buildFrames(input, clock)

            val frames = frame.packets
            // This is true only when no packet is active or was sent. An empty frame list also
            // gives true.
            val isPartialUpdate = (0 until frames.size()).all { index ->
                val packet = frames.valueAt(index)
                !packet.active && !packet.previousSent
            }

            for (index in 0 until frames.size()) {
                val packet = frames.valueAt(index)
                // When isPartialUpdate is true, every packet is processed. Otherwise only packets
                // accepted by PacketChanges.justActivated are processed.
                if (!isPartialUpdate && !PacketChanges.justActivated(packet)) {
                    continue
                }

                // Pointer type 1 is touch.
                val typeMatches = packet.type == 1
                context.hitTest(packet.timestamp, pending, typeMatches, true)

                if (pending.isNotEmpty()) {
                    renderer.addHitPath(packet.pointerId, pending, PacketChanges.justActivated(packet))
                    // One pending buffer is reused for all packets, so it is cleared before the
                    // next packet fills it.
                    pending.clear()
                }
            }

            renderer.root.removeDetached()
            val invalidate = renderer.dispatchChanges(frame, force)
            val refresh = (0 until frames.size()).any { index ->
                val packet = frames.valueAt(index)
                PacketChanges.timestampChange(packet, true) != 0L && packet.consumed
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
            frameBuilder.cache.clear()
            val entries = renderer.root.children
            val size = entries.size
            // The do-while loop reads index 0 before checking the bound, so an empty list must be
            // excluded here.
            if (size > 0) {
                val content = entries.content
                var index = 0
                do {
                    (content[index] as PathNode).cancel()
                } while (++index < size)
            }
            renderer.root.children.clear()
        }
    }
}
