package app.frames

import x0.t_2

/** Tracks the hit paths of pointers under the root [b] and hands the nodes their packets. */
class g_2(val b: k_2) {

    /** Nests [hits] (outermost first) under the root for pointer [id]; [prune] first drops [id] everywhere. */
    fun a(id: Long, hits: t_2, prune: Boolean) {
        if (prune) b.forget(id)
        var parent = b
        for (node in hits) {
            if (node !in parent.a.list()) parent.a.add(node)
            node.pointers.add(id)
            parent = node
        }
    }

    /** Hands the packets of [frame] to the tracked nodes; true when any node got packets. */
    fun b(frame: h_2, force: Boolean): Boolean = b.dispatch(frame.b, force)
}
