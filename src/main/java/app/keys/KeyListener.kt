package app.keys

import android.view.KeyEvent

import androidx.compose.ui.node.DelegatableNode

/** Receives key events. */
interface KeyListener : DelegatableNode {
    /** Return `true` if the event was consumed. */
    fun handleKeyDown(event: KeyEvent): Boolean

    /** Return `true` if the event was consumed. */
    fun handleKeyUp(event: KeyEvent): Boolean
}
