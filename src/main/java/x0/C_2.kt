package x0

import app.frames.k_2

/** The surface a render session hit-tests. */
interface C_2 {
    /** Owner of the root under which the hit paths of this surface are tracked. */
    val D: Paths

    /** Adds the nodes at [position] to [result], outermost first. */
    fun z(position: Long, result: t_2, isTouch: Boolean, isInLayer: Boolean)

    class Paths {
        val b = k_2()
    }
}
