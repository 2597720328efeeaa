/*
 * ResolvingNetwork shadows Network so that every host resolved through it is recorded. The tests
 * start CellularSocksRelay, a SOCKS5 server on loopback that connects out over the cellular
 * network handed over through a ConnectivityManager callback, against a local echo server. They
 * check data in both directions, per-network resolution, socket cleanup and the error replies.
 * DataPlaneManager is tested by dialing a gateway on the port in mobiletunnel.port, sending the
 * tunnel id, and bridging the gateway's traffic to the relay until stop.
 */
package app.tunnel

import android.net.ConnectivityManager
import android.net.Network
import android.os.Looper
import com.sun.management.UnixOperatingSystemMXBean
import host.HostNetwork
import java.io.DataInputStream
import java.lang.management.ManagementFactory
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetwork
import store.StateStore

/** The host's per-network resolver, noting each name that it resolves. */
@Implements(Network::class)
class ResolvingNetwork : HostNetwork() {
    /**
     * names is static and shared, so a test clears it before counting.
     */
    @Implementation override fun getByName(host: String): InetAddress = super.getByName(host).also { names += host }
    companion object { val names = CopyOnWriteArrayList<String>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ResolvingNetwork::class])
class DataPlaneTest {
    private val ctx = org.robolectric.RuntimeEnvironment.getApplication()
    private val store = StateStore(ctx)
    private val lo = InetAddress.getLoopbackAddress()
    /**
     * Each accepted connection echoes input until EOF and then closes, on daemon threads that do
     * not hold the JVM open.
     */
    private val echo = ServerSocket(0, 50, lo).also { e ->
        thread(isDaemon = true) {
            while (true) { val c = e.accept(); thread(isDaemon = true) { c.getInputStream().copyTo(c.getOutputStream()); c.close() } }
        }
    }

    private fun bindCellular(): Network {
        // request() runs first so its callback is among networkCallbacks when onAvailable is
        // delivered.
        store.request()
        val net = ShadowNetwork.newInstance(7)
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onAvailable(net) }
        return net
    }

    /**
     * Bytes are version 5, command (1 is CONNECT), reserved 0, address type, the address, and then
     * the echo port big-endian; for example, port 40000 becomes 0x9C, 0x40.
     */
    private fun req(atyp: Int, addr: ByteArray, cmd: Int = 1) =
        byteArrayOf(5, cmd.toByte(), 0, atyp.toByte()) + addr + byteArrayOf((echo.localPort shr 8).toByte(), echo.localPort.toByte())

    /** Greeting + request; returns the socket and REP. */
    private fun socks(port: Int, req: ByteArray): Pair<Socket, Int> {
        val s = Socket(lo, port).apply { soTimeout = 5000 }
        // The greeting offers one method, no authentication, and is sent together with the
        // request.
        s.getOutputStream().write(byteArrayOf(5, 1, 0) + req)
        // Twelve bytes are the 2-byte method reply plus a 10-byte reply with an IPv4 bound
        // address; r[1] is the chosen method and r[3] is REP.
        val r = ByteArray(12).also { DataInputStream(s.getInputStream()).readFully(it) }
        assertEquals(0, r[1].toInt())
        return s to r[3].toInt()
    }

    /**
     * Open descriptors are counted through the JVM's Unix bean, so a leaked socket shows up as a
     * higher count.
     */
    private fun openFds() = (ManagementFactory.getOperatingSystemMXBean() as UnixOperatingSystemMXBean).openFileDescriptorCount

    @Test fun relayCarriesBothWaysThroughCellularResolvesThereAndClosesBothSockets() {
        val net = bindCellular()
        val port = CellularSocksRelay(store).start()
        ResolvingNetwork.names.clear()
        // Address type 1 carries the 4 loopback bytes, and type 3 carries a length byte of 9, the
        // length of "localhost", followed by the name.
        for (r in listOf(req(1, lo.address), req(3, byteArrayOf(9) + "localhost".toByteArray()))) {
            val fds = openFds()
            val (s, rep) = socks(port, r)
            assertEquals(0, rep)
            s.getOutputStream().write("halo".toByteArray())
            val b = ByteArray(4).also { DataInputStream(s.getInputStream()).readFully(it) }
            assertEquals("halo", String(b))
            // Half-closing sends EOF through the relay to the echo server, which closes, so -1
            // comes back.
            s.shutdownOutput()
            assertEquals(-1, s.getInputStream().read())
            s.close()
            // The count returning to its baseline shows that the relay closed both its sockets.
            waitFor { openFds() <= fds }
        }
        // One socket per request was bound to the cellular network.
        assertEquals(2, shadowOf(net).boundSocketCount())
        // Even the IPv4 literal is resolved through the network, as its dotted string.
        assertEquals(listOf("127.0.0.1", "localhost"), ResolvingNetwork.names)
    }

    @Test fun relayRefusesNoNetworkOtherCommandOtherAddressType() {
        val port = CellularSocksRelay(store).start()
        // REP 3 (network unreachable) comes back while no cellular network is bound.
        assertEquals(3, socks(port, req(1, lo.address)).second)
        bindCellular()
        // Command 2 is BIND, which gets REP 7 (command not supported).
        assertEquals(7, socks(port, req(1, lo.address, cmd = 2)).second)
        // Address type 5 gets REP 8 (address type not supported), with no address bytes read.
        assertEquals(8, socks(port, byteArrayOf(5, 1, 0, 5)).second)
    }

    @Test fun dataPlaneCarriesTunnelToRelayThenStopsAndRestarts() {
        val gw = ServerSocket(0, 50, lo)
        System.setProperty("mobiletunnel.port", "${gw.localPort}")
        val dp = DataPlaneManager(ctx, store)
        dp.start()
        val port = dp.relay.start()
        dp.controller.start(port, "t1", "localhost")
        val g = gw.accept().apply { soTimeout = 5000 }
        val gin = DataInputStream(g.getInputStream())
        // The first bytes on the gateway link are the tunnel id plus a newline.
        assertEquals("t1\n", String(ByteArray(3).also { gin.readFully(it) }))
        // The gateway then speaks SOCKS5 through the tunnel, and 0x0500 is the relay's method
        // reply.
        g.getOutputStream().write(byteArrayOf(5, 1, 0))
        assertEquals(0x0500, gin.readShort().toInt())
        // The status is published through the main looper, so it is polled with waitFor.
        waitFor { dp.statusFlow.value == "relay :$port tunnel t1 tersambung ke localhost" }
        dp.stop()
        // Stopping closes the gateway link, so the gateway reads EOF.
        assertEquals(-1, gin.read())
        assertEquals("berhenti", dp.statusFlow.value)
        dp.start()
        // After a restart, no cellular network has been bound in this test, so a new request gets
        // REP 3.
        assertEquals(3, socks(dp.relay.start(), req(1, lo.address)).second)
    }

    private fun waitFor(ok: () -> Boolean) {
        // It makes up to 100 tries 50 ms apart, about 5 s, idling the main looper before each
        // check.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (ok()) return; Thread.sleep(50) }
        fail("tak tercapai")
    }
}
