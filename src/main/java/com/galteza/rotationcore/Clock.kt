/*
 * Time source that CooldownGuard takes as a parameter. System uses wall-clock millis and coroutine
 * delay.
 */
package com.galteza.rotationcore

interface Clock {
    fun epochMillis(): Long
    suspend fun delay(ms: Long)

    object System : Clock {
        override fun epochMillis(): Long = java.lang.System.currentTimeMillis()
        override suspend fun delay(ms: Long) = kotlinx.coroutines.delay(ms)
    }
}
