package keyboard

import input.InputCompat

/** Several Android key codes at once, through [InputCompat.keyCodeOf]. */
object KeyCodeBatch {
    fun resolve(vararg nativeKeyCodes: Int): LongArray =
        LongArray(nativeKeyCodes.size) { InputCompat.keyCodeOf(nativeKeyCodes[it]) }
}
