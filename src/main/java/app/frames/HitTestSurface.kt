package app.frames

/** The surface a render session hit-tests. */
interface HitTestSurface {
    /** Owner of the root under which the hit paths of this surface are tracked. */
    val paths: Paths

    /** Adds the nodes at [position] to [result], outermost first. */
    fun hitTest(position: Long, result: HitTestResult, isTouch: Boolean, isInLayer: Boolean)

    class Paths {
        val root = PathNode()
    }
}
