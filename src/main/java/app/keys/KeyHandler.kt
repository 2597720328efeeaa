package app.keys

import androidx.compose.ui.Modifier

import android.view.KeyEvent

/**
 * Concrete implementation of [KeyListener] that delegates to user-supplied
 * lambdas stored in `keyDownHandler` and `keyUpHandler` properties.
 */
class KeyHandler(i: Int) : Modifier.Node(), KeyListener {
    /** The no-argument constructor is not usable and always throws. */
    constructor() : this(0) {
        // The primary constructor runs first and then this throws, so no instance is ever
        // returned.
        throw NullPointerException()
    }

    /**
     * Handler invoked by [handleKeyDown]; without one the event is not consumed.
     */
    var keyDownHandler: (KeyEventWrapper.() -> Boolean)? = null

    /**
     * Handler invoked by [handleKeyUp]; without one the event is not consumed.
     */
    var keyUpHandler: (KeyEventWrapper.() -> Boolean)? = null

    /**
     * A null handler gives false and leaves the event unconsumed. A new wrapper is made on every
     * call.
     */
    override fun handleKeyDown(event: KeyEvent): Boolean =
        keyDownHandler?.invoke(KeyEventWrapper(event)) ?: false

    override fun handleKeyUp(event: KeyEvent): Boolean =
        keyUpHandler?.invoke(KeyEventWrapper(event)) ?: false
}
