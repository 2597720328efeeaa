/*
 * Wraps a Long key code in an inline value class, so equality compares only that Long. A companion
 * holds named navigation and confirm keys. The companion's init block runs once, on first
 * companion access, and Kotlin runs companion initializers in source order. Every call in that
 * block therefore finishes before BACK and the later constants are built. Each constant stores
 * whatever InputCompat.keyCodeOf returns for its number, not the number itself.
 */
package app.keys

import input.InputCompat
import keyboard.KeyCodeBatch

/**
 * Value type wrapping a key code.
 */
@JvmInline
value class KeyCode(val code: Long) {

    /**
     * Prints the wrapped Long after a fixed label; for example, KeyCode(42L) renders as "Key code:
     * 42".
     */
    override fun toString(): String = "Key code: $code"

    /**
     * The first read of any constant below triggers the whole init block on the reading thread, so
     * all of its calls cost time at that moment.
     */
    companion object {
        // Key codes that are computed but not kept as named constants.
        init {
            // The return value of each keyCodeOf call is discarded here; only effects of the call
            // itself remain.
            InputCompat.keyCodeOf(0)
            InputCompat.keyCodeOf(1)
            InputCompat.keyCodeOf(2)
            InputCompat.keyCodeOf(3)
            // Each KeyCodeBatch.resolve call receives five codes at once; its result is discarded
            // too, and batches run in the order written.
            KeyCodeBatch.resolve(259, 260, 261, 262, 263)
            KeyCodeBatch.resolve(280, 281, 282, 283, 5)
            InputCompat.keyCodeOf(6)
            KeyCodeBatch.resolve(268, 269, 270, 271, 24)
            KeyCodeBatch.resolve(25, 26, 27, 28, 7)
            KeyCodeBatch.resolve(8, 9, 10, 11, 12)
            KeyCodeBatch.resolve(13, 14, 15, 16, 81)
            KeyCodeBatch.resolve(69, 17, 70, 18, 29)
            KeyCodeBatch.resolve(30, 31, 32, 33, 34)
            KeyCodeBatch.resolve(35, 36, 37, 38, 39)
            KeyCodeBatch.resolve(40, 41, 42, 43, 44)
            KeyCodeBatch.resolve(45, 46, 47, 48, 49)
            KeyCodeBatch.resolve(50, 51, 52, 53, 54)
            KeyCodeBatch.resolve(55, 56, 57, 58, 59)
            InputCompat.keyCodeOf(60)
            InputCompat.keyCodeOf(62)
            InputCompat.keyCodeOf(63)
            InputCompat.keyCodeOf(64)
            InputCompat.keyCodeOf(65)
            InputCompat.keyCodeOf(67)
            InputCompat.keyCodeOf(112)
            KeyCodeBatch.resolve(113, 114, 115, 116, 117)
            KeyCodeBatch.resolve(118, 119, 120, 121, 122)
            KeyCodeBatch.resolve(123, 124, 277, 278, 279)
            KeyCodeBatch.resolve(68, 71, 72, 76, 73)
            KeyCodeBatch.resolve(74, 75, 77, 78, 79)
            InputCompat.keyCodeOf(80)
            InputCompat.keyCodeOf(82)
            InputCompat.keyCodeOf(83)
            InputCompat.keyCodeOf(84)
            KeyCodeBatch.resolve(94, 95, 96, 97, 98)
            KeyCodeBatch.resolve(99, 100, 101, 102, 103)
            KeyCodeBatch.resolve(104, 105, 106, 107, 108)
            KeyCodeBatch.resolve(109, 110, 188, 189, 190)
            KeyCodeBatch.resolve(191, 192, 193, 194, 195)
            KeyCodeBatch.resolve(196, 197, 198, 199, 200)
            KeyCodeBatch.resolve(201, 202, 203, 125, 131)
            KeyCodeBatch.resolve(132, 133, 134, 135, 136)
            KeyCodeBatch.resolve(137, 138, 139, 140, 141)
            KeyCodeBatch.resolve(142, 143, 144, 145, 146)
            KeyCodeBatch.resolve(147, 148, 149, 150, 151)
            KeyCodeBatch.resolve(152, 153, 154, 155, 156)
            InputCompat.keyCodeOf(157)
            InputCompat.keyCodeOf(158)
            InputCompat.keyCodeOf(159)
            KeyCodeBatch.resolve(161, 162, 163, 126, 127)
            KeyCodeBatch.resolve(85, 86, 130, 87, 88)
            KeyCodeBatch.resolve(89, 90, 128, 222, 129)
            KeyCodeBatch.resolve(226, 272, 273, 274, 275)
            KeyCodeBatch.resolve(91, 164, 165, 166, 167)
            KeyCodeBatch.resolve(168, 169, 170, 171, 172)
            KeyCodeBatch.resolve(173, 174, 175, 176, 177)
            KeyCodeBatch.resolve(178, 179, 180, 181, 182)
            KeyCodeBatch.resolve(183, 184, 185, 186, 187)
            KeyCodeBatch.resolve(204, 205, 206, 207, 208)
            KeyCodeBatch.resolve(209, 210, 211, 212, 213)
            KeyCodeBatch.resolve(214, 215, 216, 217, 218)
            KeyCodeBatch.resolve(219, 220, 221, 223, 224)
            KeyCodeBatch.resolve(276, 225, 229, 230, 231)
            KeyCodeBatch.resolve(232, 233, 234, 235, 236)
            KeyCodeBatch.resolve(237, 238, 239, 240, 241)
            KeyCodeBatch.resolve(242, 243, 244, 245, 246)
            KeyCodeBatch.resolve(247, 248, 249, 250, 251)
            KeyCodeBatch.resolve(252, 253, 254, 255, 256)
            KeyCodeBatch.resolve(257, 258, 264, 265, 266)
            KeyCodeBatch.resolve(267, 284, 285, 286, 287)
            // This is the last call of the block; the property initializers below run after it,
            // top to bottom.
            InputCompat.keyCodeOf(288)
        }

        // From Android KeyEvent key codes
        val BACK = KeyCode(InputCompat.keyCodeOf(4))

        // D-pad / navigation
        val DPAD_UP = KeyCode(InputCompat.keyCodeOf(19))
        /**
         * The stored Long is the converted value, so comparing against the raw number 20 only
         * matches if keyCodeOf(20) returns 20.
         */
        val DPAD_DOWN = KeyCode(InputCompat.keyCodeOf(20))
        val DPAD_LEFT = KeyCode(InputCompat.keyCodeOf(21))
        val DPAD_RIGHT = KeyCode(InputCompat.keyCodeOf(22))
        val DPAD_CENTER = KeyCode(InputCompat.keyCodeOf(23))

        // Enter / confirm
        val ENTER = KeyCode(InputCompat.keyCodeOf(66))
        /**
         * This is a separate constant from ENTER, so checks for confirmation must test both
         * values.
         */
        val NUMPAD_ENTER = KeyCode(InputCompat.keyCodeOf(160))

        // Tab
        val TAB = KeyCode(InputCompat.keyCodeOf(61))

        // Escape
        val ESCAPE = KeyCode(InputCompat.keyCodeOf(111))

        // Page up / down
        val PAGE_UP = KeyCode(InputCompat.keyCodeOf(92))
        /**
         * Each constant is a value-class instance, and == on two of them compares their Longs.
         */
        val PAGE_DOWN = KeyCode(InputCompat.keyCodeOf(93))
    }
}
