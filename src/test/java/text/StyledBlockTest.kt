/*
 * Checks StyledBlock's equality. Two blocks built from the same 14 constructor values are equal
 * and share a hash code. Replacing any single value with its counterpart from other makes the
 * blocks unequal.
 */
package text

import graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class StyledBlockTest {
    /**
     * base and other hold the constructor's arguments in order and differ at every index, so each
     * swap really changes that field.
     */
    private val base = arrayOf<Any?>("a", listOf(Span(0, 1)), 400, Color(1), 1f, Color(2), 0f, 12f, 0, 0, 1f, 2f, 3f, 4f)
    private val other = arrayOf<Any?>("b", listOf(Span(0, 2)), 700, null, 2f, Color(3), 1f, 14f, 1, 1, 5f, 6f, 7f, 8f)

    private fun block(changed: Int = -1): StyledBlock {
        // block(-1) is built from base alone; block(i) copies base and takes index i from other.
        val v = base.copyOf().also { if (changed >= 0) it[changed] = other[changed] }
        @Suppress("UNCHECKED_CAST")
        return StyledBlock(
            v[0] as String, v[1] as List<Span>, v[2] as Int, v[3] as Color?, v[4] as Float, v[5] as Color?, v[6] as Float,
            v[7] as Float, v[8] as Int, v[9] as Int, v[10] as Float, v[11] as Float, v[12] as Float, v[13] as Float
        )
    }

    @Test
    fun equalBlocksMatchAndAnyDifferingFieldBreaksEquality() {
        assertEquals(block(), block())
        assertEquals(block().hashCode(), block().hashCode())
        for (field in base.indices) assertNotEquals("field $field", block(), block(field))
    }
}
