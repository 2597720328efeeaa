/*
 * Drives Coordinator with a fake Transport that records posted frames and keeps the frame
 * listener, so tests inject server frames by calling frames. Each coordinator() call starts the
 * coordinator. Its machine factory counts how many rotation machines are built, and each machine
 * sees ipA before and ipB after rotating. With the Unconfined scope, assertions can follow each
 * frame directly.
 */
package com.galteza.rotationcore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Test

class CoordinatorTest {
    private val posted = mutableListOf<ControlFrame>()
    /**
     * Replaced by the coordinator's listener in setFrameListener during start; calling it before
     * start does nothing.
     */
    private var frames: (ControlFrame) -> Unit = {}
    private var stopped = false
    private val transport = object : Transport {
        override fun start() {}
        override fun stop() { stopped = true }
        override fun postFrame(frame: ControlFrame) { posted += frame }
        override fun setConnectionListener(listener: (ConnectionState) -> Unit) {}
        override fun setFrameListener(listener: (ControlFrame) -> Unit) { frames = listener }
    }
    /**
     * Counts factory calls, that is, how many rotation machines a test caused to be built.
     */
    private var machines = 0

    // Unconfined: launched coroutines run in the caller until they really suspend.
    private val host = CoroutineScope(Dispatchers.Unconfined)
    private fun coordinator(guards: RotateGuards = RotateGuards.None, ip: IpChecker? = null) =
        Coordinator(transport, { machines++; machine(Ips("ipA", "ipB")) }, guards, ipChecker = ip,
            scope = host).also { it.start() }

    /**
     * Right after start, before any frame, the connection is CONNECTING.
     */
    @Test fun startConnects() = assertEquals(ConnectionState.CONNECTING, coordinator().state.value.connection)

    @Test fun welcomeHeartbeatReject() {
        val s = coordinator().state
        frames(ControlFrame("WELCOME", carrier = "Telco", tunnelId = "t1"))
        assertEquals(listOf(ConnectionState.ONLINE, "Telco", "t1"), s.value.run { listOf(connection, carrier, tunnelId) })
        frames(ControlFrame("HEARTBEAT", publicIp = "ipX", rttMs = 42))
        assertEquals(listOf("ipX", 42), s.value.run { listOf(currentIp, heartbeatRttMs) })
        // REJECT moves the state to ERROR, with the frame's reason as the error.
        frames(ControlFrame("REJECT", reason = "token_invalid"))
        assertEquals(listOf(ConnectionState.ERROR, "token_invalid"), s.value.run { listOf(connection, error) })
    }

    @Test fun rotateDeniedByGuard() {
        // The network guard denies, so a failed ROTATE_RESULT carrying the deny reason is posted
        // and the factory is never called.
        coordinator(NetworkOnlineGuard)
        frames(ControlFrame("ROTATE_CMD", rotateId = "r1"))
        val f = posted.single()
        assertEquals(listOf("ROTATE_RESULT", false, "network_offline", 0), listOf(f.type, f.success, f.reason, machines))
    }

    @Test fun rotateAcceptedOnce() {
        val s = coordinator().state
        // The same rotateId twice produces one result and one machine; the duplicate command is
        // ignored.
        repeat(2) { frames(ControlFrame("ROTATE_CMD", rotateId = "r1")) }
        val f = posted.single()
        // The method is Exec's SHIZUKU, written in lower case in the frame.
        assertEquals(listOf("ROTATE_RESULT", "r1", true, "ipB", "shizuku", 1), listOf(f.type, f.rotateId, f.success, f.newIp, f.method, machines))
        assertEquals(listOf(ConnectionState.ONLINE, "ipB"), s.value.run { listOf(connection, currentIp) })
    }

    @Test fun heartbeatLoopPostsIpThenStopThenRestarts() {
        // With an IP checker, starting posts a heartbeat at once with the checked IP and sets it
        // as currentIp.
        val c = coordinator(ip = Ips("ipH"))
        val f = posted.single()
        assertEquals(listOf("HEARTBEAT", "ipH", "ipH"), listOf(f.type, f.publicIp, c.state.value.currentIp))
        c.stop()
        assertEquals(listOf(ConnectionState.STOPPED, true), listOf(c.state.value.connection, stopped))
        // The stopped coordinator starts again and posts a second heartbeat; stop did not cancel
        // the host scope.
        c.start()
        assertEquals(listOf(2, true), listOf(posted.count { it.type == "HEARTBEAT" }, host.isActive))
    }
}
