package app.frames

import q.p_2

/**
 * A node on the tracked hit paths (the root has no handlers). [onPackets] gets the packets of the
 * pointers that hit it and returns true when it consumed them; [onCancel] runs when tracking ends.
 */
class k_2(
    private val onPackets: (List<v_2>) -> Boolean = { false },
    private val onCancel: () -> Unit = {}
) {
    /** Child nodes further along the paths. */
    val a = Nodes()
    internal val pointers = HashSet<Long>()

    /** Drops the child nodes that track no pointer any more. */
    fun c() {
        a.retain { it.c(); it.pointers.isNotEmpty() }
    }

    /** Cancels tracking here and in the child nodes. */
    fun d() {
        pointers.clear()
        onCancel()
        a.list().forEach { it.d() }
    }

    internal fun forget(id: Long) {
        pointers.remove(id)
        a.list().forEach { it.forget(id) }
    }

    /**
     * Hands each child node the packets of its pointers when one changed (always when [force]),
     * then forgets pointers no longer active. True when any node got packets.
     */
    internal fun dispatch(packets: p_2<v_2>, force: Boolean): Boolean {
        var dispatched = false
        for (node in a.list()) {
            val own = node.pointers.mapNotNull { packets.c(it) }
            if (own.isNotEmpty() && (force || own.any { it.d != it.h || n_2.f(it, false) != 0L })) {
                if (node.onPackets(own)) own.forEach { it.consumed = true }
                dispatched = true
            }
            node.pointers.retainAll { packets.c(it)?.d == true }
            if (node.dispatch(packets, force)) dispatched = true
        }
        return dispatched
    }

    /** Growable array of nodes: [g] holds them in its first [i] slots. */
    class Nodes {
        var g: Array<Any?> = arrayOfNulls(4)
            private set
        var i = 0
            private set

        /** Empties the array. */
        fun i() {
            g.fill(null, 0, i)
            i = 0
        }

        internal fun add(node: k_2) {
            if (i == g.size) g = g.copyOf(i * 2)
            g[i++] = node
        }

        internal fun list(): List<k_2> = List(i) { g[it] as k_2 }

        internal fun retain(keep: (k_2) -> Boolean) {
            val kept = list().filter(keep)
            i()
            kept.forEach(::add)
        }
    }
}
