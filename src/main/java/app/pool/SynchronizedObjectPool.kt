/*
 * Limits the pool to 12 objects and runs acquire and release under one private lock, one thread at
 * a time.
 */
package app.pool

internal class SynchronizedObjectPool<out T : Any> : ObjectPool<T>(12) {
    private val lock = Any()

    override fun acquire() = synchronized(lock) {
        super.acquire()
    }

    override fun release(instance: @UnsafeVariance T) = synchronized(lock) {
        super.release(instance)
    }
}
