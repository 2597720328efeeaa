/*
 * Changes the device's IP by switching airplane mode on, holding, then off, and comparing the IP
 * from ipChecker with the one read at start, retrying up to config.maxAttempts times. Before each
 * switch, a revert time is saved to failsafe and an alarm is scheduled. The saved record is
 * cleared on success and again after the last try.
 */
package com.galteza.rotationcore

import java.io.FileNotFoundException

class RotationStateMachine(
    private val executor: RotationExecutor,
    private val ipChecker: IpChecker,
    private val failsafe: FailsafeStore,
    private val clock: Clock = Clock.System,
    private val config: RotationConfig = RotationConfig(),
) {
    data class Result(
        val rotateId: String,
        val success: Boolean,
        val oldIp: String,
        val newIp: String,
        val attempts: Int,
        val elapsedMs: Long,
        val method: RotationMethod,
        val reason: String? = null,
    )

    @Throws(FileNotFoundException::class)
    suspend fun rotate(command: RotateCommand): Result {
        val t0 = clock.epochMillis()
        /**
         * A null reading becomes an empty string, so any non-blank IP found later counts as a
         * change.
         */
        val oldIp = ipChecker.current().orEmpty()
        var attempts = 0
        var newIp = oldIp

        val method = executor.method
        loop@ while (attempts < config.maxAttempts) {
            attempts += 1

            // Persist revert target before doing anything destructive.
            val revertAt = clock.epochMillis() + config.airplaneHoldMs + config.revertSafetyMs
            failsafe.persistRevertTarget(FailsafeRecord(command.rotateId, revertAt, method))
            executor.scheduleRevertAlarm(command.rotateId, revertAt)

            executor.setAirplane(true)
            clock.delay(config.airplaneHoldMs)

            executor.setAirplane(false)
            val cellOk = executor.waitCellularValidated(config.networkWaitMs)
            // A network that never validates still uses up one attempt.
            if (!cellOk) {
                newIp = oldIp
                continue@loop
            }

            val fresh = ipChecker.current()
            if (!fresh.isNullOrBlank() && fresh != oldIp) {
                failsafe.clear()
                return Result(command.rotateId, true, oldIp, fresh, attempts, clock.epochMillis() - t0, method)
            }
            newIp = oldIp
        }

        failsafe.clear()
        // Append last diagnostic to reason
        val diag = executor.lastDiagnostic()
        /**
         * This reason is also given when every attempt failed on the network wait, not only when
         * the IP stayed the same.
         */
        val reason = "SAME_IP" + (if (diag != null) " | $diag" else "")
        return Result(command.rotateId, false, oldIp, newIp, attempts, clock.epochMillis() - t0, method, reason)
    }
}
