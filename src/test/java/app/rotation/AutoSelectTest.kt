/*
 * Tests autoSelect, which picks a rotation method from the saved "method" preference and from what
 * the device offers. It checks root through RootStrategy's cached flag, the app's accessibility
 * and voice interaction services in secure settings, and Shizuku's reported state. A forced choice
 * is used only when that method is available; otherwise auto scanning applies, with root ahead of
 * accessibility and the assistant as the final fallback.
 */
package app.rotation

import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import com.galteza.rotationcore.RotationMethod.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import rikka.shizuku.Shizuku

@RunWith(RobolectricTestRunner::class)
class AutoSelectTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private fun pick(pref: String) =
        RotationPrefs(ctx).prefs.edit().putString("method", pref).commit().let { autoSelect(ctx).method }
    private fun secure(key: String, value: String) = Settings.Secure.putString(ctx.contentResolver, key, value)

    @Test fun picksForcedAvailableElseScansElseAssistant() {
        // Setting the cache directly avoids a real root probe; it is put back to null so later
        // tests probe again.
        RootStrategy.cachedAvailable = false
        // With nothing available, auto still returns ASSISTANT as the last resort.
        assertEquals(ASSISTANT, pick("auto"))
        // The value is colon-separated, and the app's service is not first, so detection must look
        // past other entries.
        secure(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "other.app/.X:com.galteza.exitnode/.rotation.AirplaneToggleService")
        assertEquals(ACCESSIBILITY, pick("auto"))
        // The assistant is not yet set as the voice service, so the forced choice is skipped for
        // the scan's result.
        assertEquals(ACCESSIBILITY, pick("assistant"))
        secure("voice_interaction_service", "com.galteza.exitnode/.assistant.ProxyVoiceInteractionService")
        assertEquals(ASSISTANT, pick("assistant"))
        RootStrategy.cachedAvailable = true
        assertEquals(ROOT, pick("auto"))
        // A forced, available method wins over root even when root is available.
        assertEquals(ACCESSIBILITY, pick("accessibility"))
        RootStrategy.cachedAvailable = null
    }

    @Test fun shizukuWhenRunningAndGranted_togglesThroughLocalProcess() {
        RootStrategy.cachedAvailable = false
        // These properties make Shizuku report running and granted; they are cleared in finally so
        // other tests see it stopped.
        System.setProperty("shizuku.running", "true"); System.setProperty("shizuku.granted", "true")
        try {
            Shizuku.requestPermission(0)
            assertEquals(SHIZUKU, pick("auto"))
            ShizukuStrategy().setAirplaneMode(ctx, true)
            // An empty log for this tag is the pass condition for the toggle.
            assertTrue(ShadowLog.getLogsForTag("ShizukuRotation").isEmpty())
        } finally {
            System.clearProperty("shizuku.running"); System.clearProperty("shizuku.granted")
            Shizuku.requestPermission(0); RootStrategy.cachedAvailable = null
        }
    }
}
