/*
 * Tests ObjectPool as a bounded stack. Its size must be positive, and release pushes until the
 * pool is full and then returns false. Releasing an object already pooled throws, and acquire pops
 * the most recently released object or returns null when the pool is empty. The second test checks
 * that LongSparseArrayIterator walks keys in ascending order.
 */
package app.pool

import android.util.LongSparseArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObjectPoolTest {
    @Test
    fun poolIsAStackThatRefusesWhenFullAndThrowsOnDoubleRelease() {
        assertThrows(IllegalArgumentException::class.java) { ObjectPool<Any>(0) }
        val pool = SynchronizedObjectPool<Any>()
        // Thirteen items are one more than the twelve slots the default pool accepts below.
        val items = List(13) { Any() }
        assertNull(pool.acquire())
        items.take(12).forEach { assertTrue(pool.release(it)) }
        assertFalse(pool.release(items[12]))
        // items[5] is already pooled, so releasing it again throws instead of storing it twice.
        assertThrows(IllegalStateException::class.java) { pool.release(items[5]) }
        // The last object released comes out first.
        assertSame(items[11], pool.acquire())
        assertSame(items[10], pool.acquire())
        // After two acquires, there is room again, so release succeeds.
        assertTrue(pool.release(items[11]))
        assertSame(items[11], pool.acquire())
    }

    @Test
    fun iteratorYieldsKeysInAscendingOrder() {
        val values = LongSparseArray<Any>().apply { put(30, "c"); put(10, "a"); put(20, "b") }
        // Keys put in as 30, 10, 20 come out sorted, because LongSparseArray keeps them ordered.
        assertEquals(listOf(10L, 20L, 30L), LongSparseArrayIterator(values).asSequence().toList())
    }
}
