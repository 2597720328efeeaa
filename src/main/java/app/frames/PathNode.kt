package app.frames

import android.util.LongSparseArray

/**
 * A node on the tracked hit paths (the root has no handlers). [onPackets] gets the packets of the
 * pointers that hit it and returns true when it consumed them; [onCancel] runs when tracking ends.
 */
class PathNode(
    private val onPackets: (List<Packet>) -> Boolean = { false },
    private val onCancel: () -> Unit = {}
) {
    /** Child nodes further along the paths. */
    val children = Nodes()
    internal val pointers = HashSet<Long>()

    /** Drops the child nodes that track no pointer any more. */
    fun removeDetached() {
        children.retain { it.removeDetached(); it.pointers.isNotEmpty() }
    }

    /** Cancels tracking here and in the child nodes. */
    fun cancel() {
        pointers.clear()
        onCancel()
        children.list().forEach { it.cancel() }
    }

    internal fun forget(id: Long) {
        pointers.remove(id)
        children.list().forEach { it.forget(id) }
    }

    /**
     * Hands each child node the packets of its pointers when one changed (always when [force]),
     * then forgets pointers no longer active. True when any node got packets.
     */
    internal fun dispatch(packets: LongSparseArray<Packet>, force: Boolean): Boolean {
        var dispatched = false
        for (node in children.list()) {
            val own = node.pointers.mapNotNull { packets.get(it) }
            if (own.isNotEmpty() && (force || own.any { it.active != it.previousSent || PacketChanges.timestampChange(it, false) != 0L })) {
                if (node.onPackets(own)) own.forEach { it.consumed = true }
                dispatched = true
            }
            node.pointers.retainAll { packets.get(it)?.active == true }
            if (node.dispatch(packets, force)) dispatched = true
        }
        return dispatched
    }

    /** Growable array of nodes: [content] holds them in its first [size] slots. */
    class Nodes {
        var content: Array<Any?> = arrayOfNulls(4)
            private set
        var size = 0
            private set

        /** Empties the array. */
        fun clear() {
            content.fill(null, 0, size)
            size = 0
        }

        internal fun add(node: PathNode) {
            if (size == content.size) content = content.copyOf(size * 2)
            content[size++] = node
        }

        internal fun list(): List<PathNode> = List(size) { content[it] as PathNode }

        internal fun retain(keep: (PathNode) -> Boolean) {
            val kept = list().filter(keep)
            clear()
            kept.forEach(::add)
        }
    }
}
