/*
 * Runs ExitNodeService under Robolectric against a local TunnelServer that sends heartbeats every
 * second. The server URL and the https setting come from the "settings" preferences written before
 * each test. The first test starts the service with a matching token, feeds it a network and a
 * battery broadcast, waits for ONLINE with an IP, checks the notification text and the heartbeat
 * contents, and then destroys the service. The second test shows that a blank carrier keeps the
 * last name and that NetworkStateCallback reports offline only once ConnectivityManager has no
 * network left.
 */
package com.galteza.exitnode.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Looper
import android.telephony.TelephonyManager
import com.galteza.exitnode.R
import com.galteza.rotationcore.ConnectionState
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import store.TokenStore
import tunnelserver.TunnelServer

@RunWith(RobolectricTestRunner::class)
class ExitNodeServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A one-second heartbeat lets heartbeats arrive well within until's 15 s.
     */
    private val server = TunnelServer("dt_prod_x", heartbeatSec = 1).start()
    private val cm = app.getSystemService(ConnectivityManager::class.java)

    @Before fun setUp() {
        // The values are committed synchronously before the service is created and reads them.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString("server_url", server.url).putBoolean("enforce_https", false).commit()
    }

    @After fun tearDown() = server.stop()

    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        // The main looper is idled on every round so that posted callbacks and broadcasts run
        // while the test waits.
        while (!what() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(what())
    }

    @Test fun startConnectsReportsHeartbeatsAndStopReportsStopped() {
        // The token must match the one the server accepts.
        TokenStore(app).token = "dt_prod_x"
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperatorName("Telkomsel")
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        // The service is created and then given onStartCommand with flags 0 and startId 1.
        val controller = Robolectric.buildService(ExitNodeService::class.java).create().startCommand(0, 1)
        val service = controller.get()

        // The cellular network and the connectivity observer both hear of the same network.
        val net = ShadowNetwork.newInstance(7)
        // The same network reaches every registered callback, both the cellular one and the
        // connectivity observer.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(net) }
        // The broadcast carries no extras; the expected 80 comes from BatteryManager's capacity
        // property.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED))
        until { ExitNodeService.state.value.connection == ConnectionState.ONLINE && ExitNodeService.state.value.currentIp != null }
        val st = ExitNodeService.state.value
        assertEquals("127.0.0.1", st.currentIp)
        assertEquals("Telkomsel", st.carrier)
        val text = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(ExitNodeService.NOTIFICATION_ID)
            .extras.getString(Notification.EXTRA_TEXT)
        // The notification text is svc_ready filled with the IP and the carrier.
        assertEquals(service.getString(R.string.svc_ready, "127.0.0.1", "Telkomsel"), text)
        // Heartbeats carry the current IP and the cellular network type.
        until { server.received.any { it.type == "HEARTBEAT" && it.publicIp == "127.0.0.1" && it.netType == "cellular" } }
        until { ExitNodeService.state.value.batteryPct == 80 }

        controller.destroy()
        // destroy() sets STOPPED synchronously, so no waiting is needed.
        assertEquals(ConnectionState.STOPPED, ExitNodeService.state.value.connection)
    }

    @Test fun networkLossIsOfflineOnlyWhenNoNetworkRemainsAndBlankCarrierKeepsTheLast() {
        val controller = Robolectric.buildService(ExitNodeService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        // The coordinator exists after startCommand even though no token was stored in this test.
        val coord = service.runtime.coordinator!!
        val tm = shadowOf(app.getSystemService(TelephonyManager::class.java))
        tm.setNetworkOperatorName("XL")
        service.runtime.refreshCarrier()
        tm.setNetworkOperatorName("")
        service.runtime.refreshCarrier()
        // A blank operator name is ignored, so the last non-blank name stays.
        assertEquals("XL", coord.state.value.carrier)

        // Exactly one NetworkStateCallback must be registered among the callbacks.
        val cb = shadowOf(cm).networkCallbacks.filterIsInstance<app.exitnode.NetworkStateCallback>().single()
        cb.onAvailable(ShadowNetwork.newInstance(3))
        assertTrue(coord.state.value.networkOnline)
        cb.onLost(ShadowNetwork.newInstance(3))
        // After losing one network, the test still sees online while ConnectivityManager reports
        // other networks.
        assertTrue(coord.state.value.networkOnline) // the default network remains
        // Clearing the shadow's networks leaves none, so the next loss turns the state offline.
        shadowOf(cm).clearAllNetworks()
        cb.onLost(ShadowNetwork.newInstance(3))
        assertFalse(coord.state.value.networkOnline)
        controller.destroy()
    }
}
