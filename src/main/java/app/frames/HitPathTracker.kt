package app.frames

/** Tracks the hit paths of pointers under the [root] and hands the nodes their packets. */
class HitPathTracker(val root: PathNode) {

    /** Nests [hits] (outermost first) under the root for pointer [id]; [prune] first drops [id] everywhere. */
    fun addHitPath(id: Long, hits: HitTestResult, prune: Boolean) {
        if (prune) root.forget(id)
        var parent = root
        for (node in hits) {
            if (node !in parent.children.list()) parent.children.add(node)
            node.pointers.add(id)
            parent = node
        }
    }

    /** Hands the packets of [frame] to the tracked nodes; true when any node got packets. */
    fun dispatchChanges(frame: BuiltFrame, force: Boolean): Boolean = root.dispatch(frame.packets, force)
}
