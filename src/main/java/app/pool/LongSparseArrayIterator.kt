/*
 * Yields the keys of a LongSparseArray in index order, which is ascending key order.
 */
package app.pool

import android.util.LongSparseArray

internal class LongSparseArrayIterator(private val values: LongSparseArray<Any>) : LongIterator() {
    private var index: Int = 0
    override fun hasNext() = index < values.size()
    override fun nextLong() = values.keyAt(index++)
}
