package input

/** Key codes of [android.view.KeyEvent] as the Long values that app.keys.KeyCode wraps. */
object InputCompat {
    fun keyCodeOf(nativeKeyCode: Int): Long = nativeKeyCode.toLong()
}
