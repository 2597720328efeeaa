package app.keys

import node.UiNode

/**
 * This is a contract only; neither check has a default implementation.
 */
interface KeyGate : UiNode {
    fun isBlocking(): Boolean

    fun isActive(): Boolean
}
