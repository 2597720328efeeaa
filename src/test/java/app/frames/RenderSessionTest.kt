package app.frames

import n4.b_2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import x0.C_2
import x0.t_2

@RunWith(RobolectricTestRunner::class)
class RenderSessionTest {
    private val clock = D_2 { it - 1000 }

    private fun frame(id: Long, seq: Long, t: Long, active: Boolean) = b_2.Frame(id, seq, t + 1000, t, active, 1f, 1, 0, 0, 0)

    private fun kept(p: v_2?) = listOf(p!!.f, p.g, p.h)

    @Test
    fun buildKeepsActivePointersAndForgetsInactiveOnes() {
        val builder = FrameBuilder()
        fun build(vararg frames: b_2.Frame) = builder.buildFrames(b_2(frames.toList()), clock).b
        assertEquals(listOf(10L, 5L, false), kept(build(frame(1, 10, 5, true), frame(2, 11, 6, false)).c(1)))
        val second = build(frame(1, 20, 9, false), frame(2, 21, 7, true))
        assertEquals(listOf(10L, 5L, true), kept(second.c(1)))
        assertEquals(listOf(21L, 7L, false), kept(second.c(2)))
        assertEquals(listOf(30L, 3L, false), kept(build(frame(1, 30, 3, true)).c(1)))
    }

    @Test
    fun renderHitTestsDispatchesAndDisposeCancels() {
        lateinit var session: RenderSession
        val dispatched = ArrayList<Long>()
        var reentered = -1
        var cancelled = 0
        val node = k_2({ packets ->
            reentered = session.render(b_2(emptyList()), clock, false)
            dispatched += packets.map { it.c }
            true
        }, { cancelled++ })
        val hitAt = ArrayList<Long>()
        val surface = object : C_2 {
            override val D = C_2.Paths()
            override fun z(position: Long, result: t_2, isTouch: Boolean, isInLayer: Boolean) {
                hitAt += position
                if (isTouch) result += node
            }
        }
        session = RenderSession(surface)
        fun render(t: Long, active: Boolean) = session.render(b_2(listOf(frame(1, 1, t, active))), clock, false)

        assertEquals(0, render(2, false))
        assertEquals(1, render(5, true))
        assertEquals(0, reentered)
        assertEquals(3, render(9, true))
        assertEquals(listOf(2L, 5L), hitAt)
        assertEquals(listOf(5L, 9L), dispatched)

        session.dispose()
        assertEquals(1, cancelled)
        assertEquals(0, surface.D.b.a.i)
        assertEquals(1, render(9, true))
        assertEquals(listOf(2L, 5L, 9L), hitAt)
    }
}
