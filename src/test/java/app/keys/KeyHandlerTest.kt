/*
 * Checks that KeyCode wraps Android's KEYCODE_ values as Long codes compared by value. It also
 * checks that KeyHandler hands key-down and key-up events to whichever handler is set, returns
 * that handler's result, and returns false when no handler is set.
 */
package app.keys

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyHandlerTest {
    @Test
    fun keyCodesAreAndroidKeyCodes() {
        assertEquals(KeyEvent.KEYCODE_BACK.toLong(), KeyCode.BACK.code)
        assertEquals(KeyCode(KeyEvent.KEYCODE_DPAD_CENTER.toLong()), KeyCode.DPAD_CENTER)
        // Enter and numpad Enter are different Android codes, so their KeyCodes stay unequal.
        assertNotEquals(KeyCode.ENTER, KeyCode.NUMPAD_ENTER)
    }

    @Test
    fun handlerPassesDownAndUpAndLeavesThemUnconsumedWithoutOne() {
        val handler = KeyHandler(0)
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)
        val up = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)
        assertFalse(handler.handleKeyDown(down))
        val seen = ArrayList<KeyEvent>()
        // The handler reads nativeEvent from its receiver and consumes only Enter.
        handler.keyDownHandler = { seen += nativeEvent; nativeEvent.keyCode == KeyEvent.KEYCODE_ENTER }
        assertTrue(handler.handleKeyDown(down))
        // Setting only a down handler leaves key-up events unconsumed.
        assertFalse(handler.handleKeyUp(up))
        handler.keyUpHandler = { seen += nativeEvent; true }
        assertTrue(handler.handleKeyUp(up))
        assertEquals(listOf(down, up), seen)
    }
}
