package app.keys

import android.view.KeyEvent

/**
 * Value type wrapping an Android native [KeyEvent]; equality and hashing
 * delegate to the wrapped event.
 */
@JvmInline
value class KeyEventWrapper(val nativeEvent: KeyEvent) {

    /**
     * Text form only; equality still comes from the wrapped event.
     */
    override fun toString(): String = "KeyEvent(nativeKeyEvent=$nativeEvent)"
}
