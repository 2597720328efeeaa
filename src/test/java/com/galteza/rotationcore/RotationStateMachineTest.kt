/*
 * Holds fakes for the clock, the IP checker, the executor and the failsafe store, and machine(),
 * which CoordinatorTest also uses. With them it tests RotationStateMachine: success when a fresh
 * IP differs, failure with the same IP after maxAttempts, and the order of failsafe writes around
 * each airplane toggle. The executor and the store append to one shared log, so a test can assert
 * the exact interleaving of their calls.
 */
package com.galteza.rotationcore

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * delay only advances now, so the machine's waits take no real time.
 */
class TestClock(var now: Long = 100_000) : Clock {
    override fun epochMillis() = now
    override suspend fun delay(ms: Long) { now += ms }
}

class Ips(private vararg val v: String?) : IpChecker {
    private var n = 0
    /**
     * Returns the given values in order and then repeats the last: Ips("ipA", " ", "ipB") gives
     * ipA, " ", ipB, ipB and so on.
     */
    override suspend fun current() = v[minOf(n++, v.size - 1)]
}

class Exec(private val log: MutableList<String>, private val diag: String? = null) : RotationExecutor {
    override val method = RotationMethod.SHIZUKU
    override suspend fun setAirplane(enabled: Boolean) { log += "air:$enabled" }
    override suspend fun waitCellularValidated(timeoutMs: Long) = true
    override suspend fun scheduleRevertAlarm(label: String, delayMs: Long) { log += "alarm" }
    override fun lastDiagnostic() = diag
}

class Store(private val log: MutableList<String>) : FailsafeStore {
    var rec: FailsafeRecord? = null
    override fun persistRevertTarget(record: FailsafeRecord) { rec = record; log += "persist" }
    override fun read() = rec
    override fun clear() { rec = null; log += "clear" }
}

/**
 * maxAttempts = 2 bounds every rotation in these tests to two airplane cycles.
 */
fun machine(ips: IpChecker, log: MutableList<String> = mutableListOf(), diag: String? = null, store: FailsafeStore = Store(log)) =
    RotationStateMachine(Exec(log, diag), ips, store, TestClock(), RotationConfig(maxAttempts = 2))

class RotationStateMachineTest {
    @Test fun successWhenFreshIpDiffers() = runBlocking {
        // Old IP ipA; the first attempt reads a blank value, which doesn't count as new, and the
        // second reads ipB, so attempts is 2.
        val r = machine(Ips("ipA", " ", "ipB")).rotate(RotateCommand("r1"))
        assertEquals(listOf(true, "ipA", "ipB", 2), listOf(r.success, r.oldIp, r.newIp, r.attempts))
        assertEquals(RotationMethod.SHIZUKU, r.method)
    }

    @Test fun sameIpAfterMaxAttempts() = runBlocking {
        val r = machine(Ips("ipA"), diag = "sinyal lemah").rotate(RotateCommand("r1"))
        // The reason joins SAME_IP and the executor's last diagnostic with " | ".
        assertEquals(listOf(false, "ipA", 2, "SAME_IP | sinyal lemah"), listOf(r.success, r.newIp, r.attempts, r.reason))
    }

    @Test fun failsafePersistedBeforeEachAirplaneOnAndCleared() = runBlocking {
        val log = mutableListOf<String>()
        val store = Store(log)
        // The IP is never known, so both attempts run; each writes the failsafe record, sets the
        // alarm, turns airplane mode on, then off, and the record is cleared once at the end.
        machine(Ips(null), log, store = store).rotate(RotateCommand("r1"))
        val once = listOf("persist", "alarm", "air:true", "air:false")
        assertEquals(once + once + "clear", log)
        assertNull(store.rec)
    }
}
