package app.keys

import android.view.KeyEvent

import node.UiNode

/** Receives key events. */
interface KeyListener : UiNode {
    /** Return `true` if the event was consumed. */
    fun handleKeyDown(event: KeyEvent): Boolean

    /** Return `true` if the event was consumed. */
    fun handleKeyUp(event: KeyEvent): Boolean
}
