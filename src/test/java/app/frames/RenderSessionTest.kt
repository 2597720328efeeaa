/*
 * Tests two parts of frame handling. FrameBuilder turns a FrameInput into packets keyed by pointer
 * id, each carrying the previous sequence, time and sent flag remembered for that pointer.
 * RenderSession hit-tests a pointer, dispatches its packets to the PathNodes it hit, and cancels
 * those nodes on dispose. A clock offset and one pointer per frame let each expected number be
 * traced by hand.
 */
package app.frames

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RenderSessionTest {
    /**
     * Subtracting 1000 undoes the +1000 that frame adds to its third argument, so timestamps come
     * back as t.
     */
    private val clock = FrameClock { it - 1000 }

    private fun frame(id: Long, seq: Long, t: Long, active: Boolean) = FrameInput.Frame(id, seq, t + 1000, t, active, 1f, 1, 0, 0, 0)

    /**
     * The !! fails the test if the built packets have no entry for the requested id.
     */
    private fun kept(p: Packet?) = listOf(p!!.previousSequenceId, p.previousTimestamp, p.previousSent)

    @Test
    fun buildKeepsActivePointersAndForgetsInactiveOnes() {
        val builder = FrameBuilder()
        fun build(vararg frames: FrameInput.Frame) = builder.buildFrames(FrameInput(frames.toList()), clock).packets
        // Pointer 1 has no history, so its packet reports its own sequence and time with
        // previousSent false.
        assertEquals(listOf(10L, 5L, false), kept(build(frame(1, 10, 5, true), frame(2, 11, 6, false)).get(1)))
        val second = build(frame(1, 20, 9, false), frame(2, 21, 7, true))
        // Pointer 1 was active in the last build, so its remembered 10 and 5 come back with
        // previousSent true.
        assertEquals(listOf(10L, 5L, true), kept(second.get(1)))
        // Pointer 2 was inactive before, so it was forgotten and reports itself as new.
        assertEquals(listOf(21L, 7L, false), kept(second.get(2)))
        // Pointer 1 was inactive in the second build, so it too starts fresh.
        assertEquals(listOf(30L, 3L, false), kept(build(frame(1, 30, 3, true)).get(1)))
    }

    @Test
    fun renderHitTestsDispatchesAndDisposeCancels() {
        // lateinit is needed because the node's callback calls render on the session that is built
        // after the node.
        lateinit var session: RenderSession
        val dispatched = ArrayList<Long>()
        var reentered = -1
        var cancelled = 0
        val node = PathNode({ packets ->
            reentered = session.render(FrameInput(emptyList()), clock, false)
            dispatched += packets.map { it.timestamp }
            true
        }, { cancelled++ })
        val hitAt = ArrayList<Long>()
        // Every hit test records its position, but the node is added only to touch hits.
        val surface = object : HitTestSurface {
            override val paths = HitTestSurface.Paths()
            override fun hitTest(position: Long, result: HitTestResult, isTouch: Boolean, isInLayer: Boolean) {
                hitAt += position
                if (isTouch) result += node
            }
        }
        session = RenderSession(surface)
        fun render(t: Long, active: Boolean) = session.render(FrameInput(listOf(frame(1, 1, t, active))), clock, false)

        // An inactive frame is still hit-tested at 2, yet nothing is dispatched and the result is
        // 0.
        assertEquals(0, render(2, false))
        assertEquals(1, render(5, true))
        // A render called from inside dispatch returns 0.
        assertEquals(0, reentered)
        // No new hit test happens at 9, because the hit from the press at 5 is reused while the
        // pointer stays active.
        assertEquals(3, render(9, true))
        assertEquals(listOf(2L, 5L), hitAt)
        assertEquals(listOf(5L, 9L), dispatched)

        // Disposing cancels the node exactly once and empties the surface's path tree.
        session.dispose()
        assertEquals(1, cancelled)
        assertEquals(0, surface.paths.root.children.size)
        // After dispose, an active frame is hit-tested afresh, which adds 9 to hitAt.
        assertEquals(1, render(9, true))
        assertEquals(listOf(2L, 5L, 9L), hitAt)
    }
}
