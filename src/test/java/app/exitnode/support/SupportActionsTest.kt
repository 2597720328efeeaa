/*
 * Checks support actions that take a TunnelClient, the application context, a MutableState<Screen>
 * or an int state. Given a TunnelClient, ConfigSupplier and SettingsLauncher return an
 * OkHttpClient whose timeouts, TLS specs and certificate pins are read back. Given the context,
 * SettingsLauncher and PermissionSettingsAction start a settings screen and fall back to general
 * settings when their first choice does not resolve. Given a screen state, they return a click
 * handler that sets HOME. PermissionSettingsAction bumps an int tick and asks Shizuku for
 * permission only while Shizuku runs, and the last test covers the serializer helpers' toString,
 * hashCode and descriptors.
 */
package app.exitnode.support

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import app.tunnel2.TunnelClient
import app.tunnel2.TunnelConfig
import com.galteza.exitnode.MainActivity.Screen
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.StructureKind
import okhttp3.CertificatePinner.Pin
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import rikka.shizuku.Shizuku

@RunWith(RobolectricTestRunner::class)
class SupportActionsTest {
    /**
     * Activities started on this application are recorded by Robolectric and read back through
     * shadowOf(app).nextStartedActivity.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val host = "tunnel.example.net"
    /**
     * 43 characters plus one padding character make the 44 base64 characters of a 32-byte SHA-256
     * digest, the length a sha256/ pin needs.
     */
    private val pin = "sha256/" + "A".repeat(43) + "="

    /**
     * Only the URL and pins vary between tests; the token "t", the empty lambda and the other
     * config defaults stay fixed.
     */
    private fun client(url: String, pins: List<String> = emptyList()) = TunnelClient(url, "t", {}, TunnelConfig(pins = pins))

    /**
     * The cast fails the test if the action's get() returns anything other than an OkHttpClient.
     */
    private fun config(action: () -> Any?) = action() as OkHttpClient

    /** Only explicitly resolvable screens start; the general settings screen is one of them. */
    private fun onlyResolvable(vararg components: ComponentName) {
        // With activity checking on, starting an intent that nothing resolves throws, so the code
        // under test must move on to its next candidate.
        shadowOf(app).checkActivities(true)
        components.forEach { shadowOf(app.packageManager).addActivityIfNotPresent(it) }
        // Registering a resolver for ACTION_SETTINGS keeps the general settings screen as a
        // fallback that can always start.
        val settings = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "s"; name = "s.S" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_SETTINGS), settings)
    }

    @Test
    fun configSupplierBuildsTunnelClientConfig() {
        val b = config { ConfigSupplier(1, client("https://$host", listOf(pin))).get() }
        // A read timeout of 0 means OkHttp never times out reads; connect is limited to 10 s.
        assertEquals(listOf(10_000, 0), listOf(b.connectTimeoutMillis, b.readTimeoutMillis))
        // The first spec allows only TLS 1.3 and 1.2; the second, COMPATIBLE_TLS, is the fallback
        // OkHttp tries next.
        assertEquals(listOf(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2), b.connectionSpecs[0].tlsVersions)
        assertEquals(ConnectionSpec.COMPATIBLE_TLS, b.connectionSpecs[1])
        // One configured pin yields two pinner entries, one for the exact host and one for its
        // subdomains.
        assertEquals(setOf(Pin(host, pin), Pin("*.$host", pin)), b.certificatePinner.pins)
        assertThrows(IllegalArgumentException::class.java) { ConfigSupplier(1, client("https:///v1", listOf(pin))).get() }
        assertEquals(emptySet<Pin>(), config { ConfigSupplier(1, client("https:///v1")).get() }.certificatePinner.pins)
    }

    @Test
    fun settingsLauncherDerivesTimeoutsFromTunnelHttpClient() {
        val b = config { SettingsLauncher(2, client("https://$host")).get() }
        // The order is read, write, call and connect: 15, 15, 20 and 10 seconds, which differ from
        // ConfigSupplier's values.
        assertEquals(listOf(15_000, 15_000, 20_000, 10_000), listOf(b.readTimeoutMillis, b.writeTimeoutMillis, b.callTimeoutMillis, b.connectTimeoutMillis))
    }

    @Test
    fun settingsLauncherOpensFirstVendorScreenThenGeneralSettings() {
        // Only this component is made resolvable, so any earlier candidate for the manufacturer
        // fails and the launcher has to try the next one.
        val second = ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")
        onlyResolvable(second)
        // Build.MANUFACTURER is a static final field, so it is overwritten by reflection to pick
        // the vendor list.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "realme")
        SettingsLauncher(3, app).get()
        assertEquals(second, shadowOf(app).nextStartedActivity.component)
        // For this manufacturer, no candidate resolves, so the launcher ends on the general
        // settings intent.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Nokia")
        SettingsLauncher(3, app).get()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun permissionSettingsOpensAppDetailsElseGeneralSettings() {
        // Activity checking is still off here, so the app details intent starts; its data is a
        // package: URI naming this app.
        PermissionSettingsAction(3, app).get()
        val details = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:${app.packageName}", details.dataString)
        // With no components passed, only general settings resolves, so the details screen now
        // fails and the fallback starts.
        onlyResolvable()
        PermissionSettingsAction(3, app).get()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun finishActionsReturnHomeAsClickHandlers() {
        // Both constructors, given a screen state, return a () -> Unit, which is invoked at once
        // and must move the state from GUIDE to HOME.
        for (action in listOf<(MutableState<Screen>) -> () -> Unit>({ SettingsLauncher(1, it) }, { PermissionSettingsAction(1, it) })) {
            val screen = mutableStateOf(Screen.GUIDE)
            action(screen)()
            assertEquals(Screen.HOME, screen.value)
        }
    }

    @Test
    fun shizukuPermissionIsRequestedOnlyWhenRunningAndTickAlwaysBumps() {
        val tick = mutableIntStateOf(0)
        // The Shizuku permission call is made while neither property is set, so the test starts
        // from a state where Shizuku is not running.
        Shizuku.requestPermission(0)
        PermissionSettingsAction(2, tick).get()
        // When Shizuku is not running, no permission is asked, but the tick is still bumped.
        assertEquals(1, tick.intValue)
        System.setProperty("shizuku.running", "true")
        System.setProperty("shizuku.granted", "true")
        try {
            PermissionSettingsAction(2, tick).get()
            // 0 is PackageManager.PERMISSION_GRANTED, which shows that the action requested
            // permission once Shizuku ran.
            assertEquals(0, Shizuku.checkSelfPermission())
        } finally {
            System.clearProperty("shizuku.running")
            System.clearProperty("shizuku.granted")
            Shizuku.requestPermission(0)
        }
        // The tick went up on both calls, whether or not Shizuku was running.
        assertEquals(2, tick.intValue)
    }

    @Test
    fun serializerHelpersOverGeneratedSerializer() {
        // box gives two children, Int and String, named id and name, plus whatever type parameter
        // serializers are passed in.
        fun box(vararg params: KSerializer<*>) = GeneratedSerializer("demo.Box", object : ChildSerializerProvider {
            override fun childSerializers() = arrayOf<KSerializer<*>>(Int.serializer(), String.serializer())
            override fun typeParametersSerializers() = arrayOf(*params)
        }, "id", "name")
        val box = box(Long.serializer())
        // toString lists each element name with its child's serial name, inside the serial name of
        // the class.
        assertEquals("demo.Box(id: kotlin.Int, name: kotlin.String)", box.toString())
        assertEquals(listOf("kotlin.Long"), box.typeParameterDescriptors.value.map { it.serialName })
        // Equal type parameters give equal hashes, and dropping them changes the hash, so the type
        // parameters feed into it.
        assertEquals(box(Long.serializer()).hashCode(), box.hashCode())
        assertNotEquals(box().hashCode(), box.hashCode())
        // A null provider yields zero children rather than failing.
        assertEquals(0, GeneratedSerializer("demo.Empty", null).childSerializers.value.size)
        val annotations = listOf(javaClass.getAnnotation(RunWith::class.java))
        // SerializerOwner builds an OBJECT descriptor named kotlin.Unit that carries the given
        // annotations.
        val unit = SerializerOwner(annotations).descriptor.value
        assertEquals(listOf("kotlin.Unit", StructureKind.OBJECT, annotations), listOf(unit.serialName, unit.kind, unit.annotations))
    }
}
