package run

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.activity.compose.content
import androidx.activity.compose.savePng
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.galteza.exitnode.MainActivity
import com.galteza.exitnode.service.ExitNodeService
import com.galteza.rotationcore.ConnectionState
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import store.TokenStore
import tunnelserver.TunnelServer

/**
 * The app's start on the Robolectric host against the tunnel-server stand-in (README):
 * mvn -q test -Dtest=RunApp -Dtoken=dt_prod_demo -Dmethod=auto
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class RunApp {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The last printed state line, so identical states are not printed twice.
     */
    private var lastState = ""

    /**
     * Pumps the main looper every 50 ms of real time until ms have passed or until() holds; real
     * sleeping lets the server and socket threads make progress between pumps.
     */
    private fun step(ms: Long, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end && !until()) {
            shadowOf(Looper.getMainLooper()).idle()
            val st = ExitNodeService.state.value
            val line = "${st.connection} ip=${st.currentIp} carrier=${st.carrier} error=${st.error} tunnel=${st.tunnelId} | ${ExitNodeService.statusText.value}"
            if (line != lastState) { println("[app] state $line"); lastState = line }
            Thread.sleep(50)
        }
    }

    @Test fun run() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val token = System.getProperty("token", "dt_prod_demo")
        // An empty -Dtoken= falls back to the default token for the server; the server sends a
        // heartbeat every 5 s.
        val server = TunnelServer(token.ifEmpty { "dt_prod_demo" }, heartbeatSec = 5).start()
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString("server_url", server.url).putBoolean("enforce_https", false).commit()
        // The rotation method comes from -Dmethod, "auto" by default.
        app.getSharedPreferences("rotation_prefs", Context.MODE_PRIVATE).edit()
            .putString("method", System.getProperty("method", "auto")).commit()
        TokenStore(app).token = token
        // The data-plane gateway: accepts the phone's tunnel and prints its id.
        val gateway = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        System.setProperty("mobiletunnel.port", gateway.localPort.toString())
        // A daemon thread, so it doesn't keep the JVM alive; it prints the first line of each
        // connection, which is the tunnel id.
        thread(isDaemon = true) {
            while (true) { val s = gateway.accept(); println("[gateway] tunnel ${s.getInputStream().bufferedReader().readLine()} connected") }
        }
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperatorName("Telkomsel")
        // An 80% battery keeps the battery guard from denying a rotation.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)

        println("[run] opening MainActivity")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.savePng(File("target/screens/home.png"))
        // Switches to the guide screen only to render it, then back to home.
        activity.screen.value = MainActivity.Screen.GUIDE
        activity.savePng(File("target/screens/guide.png"))
        activity.screen.value = MainActivity.Screen.HOME
        println("[run] tapping \"Mulai layanan\"")
        // Hosts the activity's content in a Compose UI test and clicks the start button; the
        // service start it causes is recorded by the shadow application.
        runComposeUiTest { setContent(activity.content()); onNodeWithText("Mulai layanan").performClick() }
        val started = shadowOf(app).nextStartedService
        println("[run] starting ${started.component?.className}")
        // Creates the service from the recorded intent and delivers one start command, with flags
        // 0 and start id 1.
        val service = Robolectric.buildService(ExitNodeService::class.java, started).create().startCommand(0, 1)
        // The phone's cellular network comes up and is validated.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val net = ShadowNetwork.newInstance(100)
        shadowOf(cm).setNetworkCapabilities(net, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // Delivers onAvailable to the callbacks the service registered, since setting capabilities
        // alone notifies no one.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(net) }
        // An empty battery broadcast, sent so the app reads the shadowed capacity.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED))
        // Waits up to 20 s for a public IP or a server refusal.
        step(20_000) { ExitNodeService.state.value.currentIp != null || ExitNodeService.state.value.connection == ConnectionState.ERROR }

        if (ExitNodeService.state.value.connection == ConnectionState.ERROR) {
            println("[run] the server refused the app: ${ExitNodeService.state.value.error}")
        } else {
            println("[run] server sends ROTATE_CMD")
            server.sendRotate("rot-1")
            // Waits up to two minutes for the app's ROTATE_RESULT to reach the server.
            step(120_000) { server.received.any { it.type == "ROTATE_RESULT" } }
            // Pumps one more second so the state after the rotation is printed and shown on the
            // last screenshot.
            step(1_000)
        }

        activity.savePng(File("target/screens/home-online.png"))
        println("[run] stopping; screens in target/screens/")
        service.destroy()
        // Lets the service's shutdown work run before the server goes away.
        step(500)
        server.stop()
    }
}
