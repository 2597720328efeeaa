package app.pool

internal open class ObjectPool<out T : Any>(maxPoolSize: Int) {

    /**
     * A zero-size pool could never hold an object, so construction rejects it.
     */
    init { if(maxPoolSize <= 0) throw IllegalArgumentException("The max pool size must be > 0") }
    // in kotlin, the array cannot be of variable type so we have to make it of type Any
    // so that we can then cast back to the required type T when returning it from acquire
    private val pool: Array<Any?> = arrayOfNulls(maxPoolSize)

    private var size: Int = 0

    // Allocate an object from the pool
    open fun acquire(): T? {

        // Works as a stack: the most recently released instance is acquired first.
        return if (size > 0) {
            size--
            // return the last element
            val lastEl = pool[size]
            // Cleared so the pool keeps no reference to an object it handed out.
            pool[size] = null
            return lastEl as T
        } else
            null
    }

    // Return an object to the pool
    open fun release(instance: @UnsafeVariance T): Boolean {
        // Make sure the object isn't already in the pool
        pool.take(size)
            .forEach {
                // This is an identity check, so an equal but distinct object is still accepted.
                if (it === instance)
                    throw IllegalStateException("Already in the pool!")
            }

        if (size < pool.size) {
            pool[size] = instance
            size++
            return true
        }

        // Pool is full: the instance is not stored, and false reports that.
        return false
    }
}
