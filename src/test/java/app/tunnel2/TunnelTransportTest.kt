/*
 * Runs TunnelTransport, Coordinator and TunnelClient against a local TunnelServer that accepts
 * only the token dt_prod_x. Frames from the server reach the frame listener, and posted frames
 * reach the server. A wrong token surfaces as an invalid_token error. TunnelClient's private
 * reconnect delay grows on failure up to 60 s and falls to 1 s after a successful connect, and
 * enforceHttps rejects plain http URLs.
 */
package app.tunnel2

import com.galteza.rotationcore.ConnectionState
import com.galteza.rotationcore.ControlFrame
import com.galteza.rotationcore.Coordinator
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tunnelserver.TunnelServer

@RunWith(RobolectricTestRunner::class)
class TunnelTransportTest {
    /**
     * Each test gets its own server, which tearDown stops.
     */
    private val server = TunnelServer("dt_prod_x").start()

    @After fun tearDown() = server.stop()

    private fun until(what: () -> Boolean) {
        // It polls every 20 ms for up to 20 s, then asserts once more so a timeout fails with the
        // final state.
        val end = System.currentTimeMillis() + 20_000
        while (!what() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(what())
    }

    @Test fun streamsFramesPostsAndStops() {
        val frames = CopyOnWriteArrayList<ControlFrame>()
        val states = CopyOnWriteArrayList<ConnectionState>()
        // enforceHttps is off because the local server URL is plain http, which the last test
        // shows would otherwise be refused.
        val t = TunnelTransport(server.url, "dt_prod_x", TunnelConfig(enforceHttps = false))
        t.setFrameListener { frames += it }
        t.setConnectionListener { states += it }
        t.start()
        until { frames.any { it.type == "WELCOME" } }
        server.sendRotate("r1")
        until { frames.any { it.type == "ROTATE_CMD" && it.rotateId == "r1" } }
        t.postFrame(ControlFrame(type = "HEARTBEAT", publicIp = "1.2.3.4"))
        until { server.received.any { it.publicIp == "1.2.3.4" } }
        t.stop()
        // Through this listener, only CONNECTING and STOPPED are reported, in that order.
        assertEquals(listOf(ConnectionState.CONNECTING, ConnectionState.STOPPED), states)
    }

    @Test fun wrongTokenIsRejectedAndBackoffGrowsToItsCapUntilAnOpenResetsIt() {
        // The empty token must be rejected, and the rotation lambda throws, so any rotation
        // request would surface as an error.
        val c = Coordinator(TunnelTransport(server.url, "", TunnelConfig(enforceHttps = false)), { error("no rotation") })
        c.start()
        until { c.state.value.connection == ConnectionState.ERROR }
        assertEquals("invalid_token", c.state.value.error)
        c.stop()

        val client = TunnelClient(server.url, "", {}, TunnelConfig(enforceHttps = false))
        // reconnectDelayMs is private, so it is read and preset through reflection.
        val delay = TunnelClient::class.java.getDeclaredField("reconnectDelayMs").apply { isAccessible = true }
        client.connect()
        // Repeated rejections push the delay to at least 2 s.
        until { delay.getLong(client) >= 2_000L }
        client.stop()
        // The socket is closed at once, leaving a port that refuses connections.
        val refused = java.net.ServerSocket(0).use { "http://127.0.0.1:${it.localPort}" }
        val down = TunnelClient(refused, "", {}, TunnelConfig(enforceHttps = false))
        // Starting from 30.5 s, one more failure would go past 60 s, and the 32 s sleep covers
        // that wait plus the failure.
        delay.setLong(down, 30_500L)
        down.connect()
        Thread.sleep(32_000)
        // Growth beyond 60 s is held at 60 s.
        assertEquals(60_000L, delay.getLong(down))
        down.stop()
        val ok = TunnelClient(server.url, "dt_prod_x", {}, TunnelConfig(enforceHttps = false))
        delay.setLong(ok, 8_000L)
        ok.connect()
        // One successful connect drops the preset 8 s delay back to 1 s.
        until { delay.getLong(ok) == 1_000L }
        ok.stop()
    }

    @Test(expected = IllegalArgumentException::class)
    fun enforceHttpsRefusesPlainHttp() {
        TunnelClient("http://127.0.0.1:1", "t", {}, TunnelConfig(enforceHttps = true))
    }
}
