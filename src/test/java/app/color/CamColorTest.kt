/*
 * Checks CamColor's conversion between packed ARGB and lightness, chroma and hue under the default
 * viewing conditions. Pure red must give fixed reference values to within 0.01. Eight sample
 * colours must have a hue in [0, 360) and come back within one unit per channel, both from the
 * CamColor itself and after rebuilding it with fromJch.
 */
package app.color

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CamColorTest {
    @Test
    fun argbAndJchRoundTripUnderDefaultConditions() {
        val vc = ViewingConditions.DEFAULT
        CamColor.fromArgb(0xFFFF0000.toInt()).run {
            assertEquals(46.445f, lightness, 0.01f)
            assertEquals(113.358f, chroma, 0.01f)
            assertEquals(27.408f, hue, 0.01f)
        }
        for (argb in intArrayOf(0xFFFF0000.toInt(), 0xFF00FF00.toInt(), 0xFF0000FF.toInt(),
                0xFFFFFFFF.toInt(), 0xFF000000.toInt(), 0xFF808080.toInt(), 0xFF3A7BD5.toInt(), 0xFFE91E63.toInt())) {
            val cam = CamColor.fromArgb(argb)
            assertTrue(cam.hue >= 0f && cam.hue < 360f)
            for (back in intArrayOf(cam.toArgb(vc), CamColor.fromJch(cam.lightness, cam.chroma, cam.hue).toArgb(vc))) {
                // Shifts of 0, 8, 16 and 24 select the blue, green, red and alpha bytes, so alpha
                // is compared as well.
                for (shift in 0..24 step 8) {
                    val diff = (argb ushr shift and 0xFF) - (back ushr shift and 0xFF)
                    assertTrue("%08x -> %08x".format(argb, back), diff in -1..1)
                }
            }
        }
    }
}
