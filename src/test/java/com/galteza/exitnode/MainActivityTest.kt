/*
 * Drives MainActivity's own Compose content under Robolectric through its screens. These cover the
 * token step (saving a trimmed token typed or pasted), the service toggle, the rotation method
 * chooser backed by RotationPrefs and autoSelect, the last-rotation card fed by
 * ExitNodeService.state, the Shizuku recheck, and the guide's settings buttons and navigation.
 * Results are read from the shadow application's recorded activities and services, from
 * TokenStore, and from on-screen text, whose step count drops as steps are done.
 */
package com.galteza.exitnode

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.provider.Settings
import androidx.activity.compose.content
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import app.rotation.AssistantStrategy
import app.rotation.RotationPrefs
import app.rotation.ShizukuStrategy
import app.rotation.autoSelect
import com.galteza.exitnode.rotation.AccessibilityStrategy
import com.galteza.exitnode.service.ExitNodeService
import com.galteza.rotationcore.AppState
import com.galteza.rotationcore.RotateSummary
import com.galteza.rotationcore.RotationMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import rikka.shizuku.Shizuku
import store.TokenStore

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // The service's state outlives a test class: start from a service that never ran.
    init { ExitNodeService.state.value = com.galteza.rotationcore.AppState() }
    /**
     * setup() takes the activity through create, start and resume before any test uses it.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The shadow application records started and stopped services and started activities for the
     * assertions.
     */
    private val host = shadowOf(activity.application)

    /** The activity's own composition, as its window would show it. */
    private fun ui(block: ComposeUiTest.() -> Unit) = runComposeUiTest { setContent(activity.content()); block() }

    /**
     * Nodes further down a scrolling screen must be scrolled into view before they can be clicked.
     */
    private fun ComposeUiTest.click(text: String) = onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun tokenStepSavesTokenAndHomeDropsTokenCard() = ui {
        onNodeWithText("Token belum dipasang").assertExists()
        // A fresh state shows six pending steps; saving the token drops this to five, at the end
        // of the test.
        onNodeWithText("6 langkah", substring = true).assertExists()
        click("Pasang token")
        click("Simpan token")
        // Saving an empty field stores no token.
        assertNull(TokenStore(activity).token)
        // The spaces around the input are trimmed before saving.
        onNode(hasSetTextAction()).performTextInput(" dt_prod_abc ")
        click("Simpan token")
        assertEquals("dt_prod_abc", TokenStore(activity).token)
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "dt_prod_xyz"))
        // Paste fills the field from the clipboard's primary clip, and saving replaces the earlier
        // token.
        click("Tempel")
        click("Simpan token")
        assertEquals("dt_prod_xyz", TokenStore(activity).token)
        click("Selesai — kembali ke beranda")
        onNodeWithText("Token belum dipasang").assertDoesNotExist()
        onNodeWithText("5 langkah", substring = true).assertExists()
    }

    @Test
    fun toggleStartsAndStopsService() = ui {
        click("Mulai layanan")
        // nextStartedService pops the intent the toggle sent.
        assertEquals(ExitNodeService::class.java.name, host.nextStartedService.component!!.className)
        click("Hentikan layanan")
        assertEquals(ExitNodeService::class.java.name, host.nextStoppedService.component!!.className)
        onNodeWithText("Mulai layanan").assertExists()
    }

    @Test
    fun chosenMethodIsSavedAndAutoSelectUsesIt() {
        val cr = activity.contentResolver
        // Both the app's accessibility and voice interaction services are enabled, so both methods
        // are available.
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "com.galteza.exitnode/com.galteza.exitnode.rotation.AirplaneToggleService")
        Settings.Secure.putString(cr, "voice_interaction_service",
            "com.galteza.exitnode/com.galteza.exitnode.assistant.ProxyVoiceInteractionService")
        // Before any choice is saved, autoSelect prefers accessibility over the assistant.
        assertTrue(autoSelect(activity) is AccessibilityStrategy)
        ui {
            // One ready label appears for each of the two available methods.
            onAllNodesWithText("Aktif & siap").assertCountEquals(2)
            click("Asisten")
            // The click saves "assistant", and autoSelect follows it from then on.
            assertEquals("assistant", RotationPrefs(activity).getMethod())
            assertTrue(autoSelect(activity) is AssistantStrategy)
            click("Shizuku")
            // Shizuku is not running in this test, so choosing it shows a not-running message.
            onNodeWithText("Shizuku belum jalan", substring = true).assertExists()
        }
    }

    @Test
    fun homeShowsLastRotation() = ui {
        onNodeWithText("Rotasi terakhir").assertDoesNotExist()
        // The state is changed while the UI is composed, so the card must appear without any
        // navigation.
        ExitNodeService.state.value = AppState(lastRotate = RotateSummary("r1", false, "10.0.0.1", "10.0.0.1", 3, 900, RotationMethod.ROOT, "SAME_IP"))
        onNodeWithText("Rotasi terakhir").performScrollTo()
        onNodeWithText("Gagal (SAME_IP)").assertExists()
        onNodeWithText("ROOT").assertExists()
    }

    @Test
    fun recheckAsksShizukuForPermission() {
        // Running is set while granted is still clear, so the first request leaves the permission
        // ungranted.
        System.setProperty("shizuku.running", "true")
        Shizuku.requestPermission(0)
        // Not granted yet; asked, the stand-in grants.
        System.setProperty("shizuku.granted", "true")
        try {
            ui {
                click("Shizuku")
                click("Periksa lagi")
                // Both texts are matched on one node, so the Shizuku row itself must show the
                // ready label.
                onNode(hasText("Shizuku") and hasText("Aktif & siap")).assertExists()
            }
            // Once the recheck grants permission, autoSelect picks Shizuku.
            assertTrue(autoSelect(activity) is ShizukuStrategy)
        } finally {
            System.clearProperty("shizuku.running"); System.clearProperty("shizuku.granted")
            Shizuku.requestPermission(0)
        }
    }

    @Test
    fun guideButtonsOpenTheirSettingsAndFinishGoesHome() = ui {
        click("Lanjutkan panduan")
        for ((label, action) in listOf(
            "Buka pengaturan aplikasi" to Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            "Buka pengaturan baterai" to Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
            "Aktifkan aksesibilitas" to Settings.ACTION_ACCESSIBILITY_SETTINGS,
            "Buka pilihan asisten" to Settings.ACTION_VOICE_INPUT_SETTINGS,
        )) {
            click(label)
            // The label is the assertion message, so a failure names the button that opened the
            // wrong screen.
            assertEquals(label, action, host.nextStartedActivity.action)
        }
        // The permission is granted before the click, so the status shown afterwards reads as
        // granted.
        host.grantPermissions(Manifest.permission.RECORD_AUDIO)
        click("Izinkan mikrofon")
        onNodeWithText("Mikrofon diizinkan ✓").assertExists()
        click("Sudah saya aktifkan")
        onNodeWithText("Autostart sudah aktif ✓").assertExists()
        // The back arrow returns to HOME without finishing the guide.
        onNodeWithContentDescription("Kembali").performClick()
        assertEquals(MainActivity.Screen.HOME, activity.screen.value)
        click("Lanjutkan panduan")
        click("Selesai — kembali ke beranda")
        assertEquals(MainActivity.Screen.HOME, activity.screen.value)
        // The count is two lower than the six of a fresh state after the steps completed above.
        onNodeWithText("4 langkah", substring = true).assertExists()
    }

    @Test
    fun vendorAutostartButtonOpensBrandScreen() {
        // The manufacturer is set before composing, so the guide offers that maker's autostart
        // screen.
        ShadowBuild.setManufacturer("Xiaomi")
        ui {
            click("Lanjutkan panduan")
            click("Buka Autostart / mulai otomatis")
            assertEquals("com.miui.securitycenter", host.nextStartedActivity.component!!.packageName)
        }
    }
}
