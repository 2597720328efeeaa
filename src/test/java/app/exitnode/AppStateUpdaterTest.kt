/*
 * Robolectric test of AppStateUpdater driving the real data plane of an ExitNodeService, which
 * connects to a loopback ServerSocket. An ONLINE state with no tunnel id opens nothing, and a new
 * id opens a tunnel that first sends the id and a newline. Repeating the same id keeps the same
 * job. A different id cancels the old job and opens a new tunnel.
 */
package app.exitnode

import android.content.Context
import android.os.Looper
import com.galteza.exitnode.service.ExitNodeService
import com.galteza.rotationcore.AppState
import com.galteza.rotationcore.ConnectionState
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStateUpdaterTest {
    @Test fun startsKeepsAndSwitchesDataPlane() {
        val app = RuntimeEnvironment.getApplication()
        // Port 0 picks a free port, and soTimeout makes accept fail after 10 seconds instead of
        // hanging when no tunnel connects.
        val gw = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).apply { soTimeout = 10_000 }
        System.setProperty("mobiletunnel.port", "${gw.localPort}")
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("server_url", "http://localhost:${gw.localPort}").commit()
        // Only create() runs and onStartCommand does not, so no Coordinator starts and the updater
        // alone drives the data plane.
        val service = Robolectric.buildService(ExitNodeService::class.java).create().get()
        val dp = service.runtime.dataPlane
        val updater = AppStateUpdater(service)
        fun update(id: String?) = runBlocking { updater.update(AppState(ConnectionState.ONLINE, tunnelId = id)) }
        fun tunnelOpened(id: String) {
            // Reads exactly three bytes, a two-character id plus a newline, so this helper fits
            // only ids such as t1 and t2.
            assertEquals("$id\n", String(ByteArray(3).also { DataInputStream(gw.accept().getInputStream()).readFully(it) }))
            val status = "relay :${dp.relay.serverSocket!!.localPort} tunnel $id tersambung ke localhost"
            val end = System.currentTimeMillis() + 10_000
            // Idling the main looper lets status updates posted to it land. The loop polls every
            // 20 ms for up to 10 seconds, and then the assertion reports whatever status is
            // current.
            while (dp.statusFlow.value != status && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            assertEquals(status, dp.statusFlow.value)
        }

        update(null)
        assertNull(dp.activeTunnelId)
        update("t1")
        tunnelOpened("t1")
        val job = dp.job
        update("t1")
        // The same id leaves the running job object in place, so no reconnect happens.
        assertSame(job, dp.job)
        update("t2")
        assertTrue(job!!.isCancelled)
        tunnelOpened("t2")
        assertEquals("t2", dp.activeTunnelId)
    }
}
