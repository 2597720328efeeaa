/*
 * A Compose delegatable node exposing two boolean state queries: blocking and active.
 */
package app.keys

import androidx.compose.ui.node.DelegatableNode

interface KeyGate : DelegatableNode {
    fun isBlocking(): Boolean

    fun isActive(): Boolean
}
