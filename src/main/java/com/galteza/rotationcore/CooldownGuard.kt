/*
 * Denies rotation until minIntervalMs has passed since the last mark().
 */
package com.galteza.rotationcore

class CooldownGuard(
    private val minIntervalMs: Long,
    private val clock: Clock = Clock.System,
) : RotateGuards {
    @Volatile private var lastRotateAt: Long = 0L

    override fun canRotate(state: AppState): GuardResult {
        val since = clock.epochMillis() - lastRotateAt
        // A zero lastRotateAt means never marked, so this allows. For example, with 60000 ms and a
        // mark 20000 ms ago, it gives "cooldown:40000ms".
        return if (lastRotateAt > 0 && since < minIntervalMs) {
            GuardResult.Deny("cooldown:${minIntervalMs - since}ms")
        } else GuardResult.Allow
    }

    fun mark() {
        lastRotateAt = clock.epochMillis()
    }
}
