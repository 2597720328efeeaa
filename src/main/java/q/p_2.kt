package q

import android.util.LongSparseArray

/** Values kept by Long key; index order is ascending key order. */
class p_2<T>(capacity: Int = 10) : LongSparseArray<T>(capacity) {
    fun c(key: Long): T? = get(key)

    fun f(key: Long, value: T) = put(key, value)

    fun g(key: Long) = remove(key)

    fun a() = clear()

    fun h(): Int = size()

    fun i(index: Int): T = valueAt(index)
}
