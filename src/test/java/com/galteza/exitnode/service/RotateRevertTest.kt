/*
 * Exercises the revert path of a rotation under Robolectric: a failsafe record written to disk by
 * DiskFailsafeStore, the wake-up alarm that carries its rotate id and method to
 * RotateRevertReceiver, and what the receiver does with that intent. The first test runs the whole
 * persist, alarm and receive cycle. The second forces root off with airplane mode on, and checks
 * the revert through accessibility and the voice assistant. The third shows the files stay when
 * the intent lacks a rotate id, and go once a revert with an id runs.
 */
package com.galteza.exitnode.service

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import app.rotation.RootStrategy
import com.galteza.exitnode.assistant.ProxyVoiceInteractionService
import com.galteza.exitnode.persistence.DiskFailsafeStore
import com.galteza.exitnode.rotation.AccessibilityStrategy
import com.galteza.exitnode.rotation.AirplaneToggleService
import com.galteza.rotationcore.FailsafeRecord
import com.galteza.rotationcore.RotationMethod
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import store.StateStore
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RotateRevertTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * The directory DiskFailsafeStore writes into; tests list it to see exactly which files exist.
     */
    private val dir = File(ctx.filesDir, "failsafe")

    /**
     * RootStrategy.cachedAvailable is static and shared; one test forces it to false, so resetting
     * it to null keeps that result from leaking into later tests.
     */
    @After fun reset() { RootStrategy.cachedAvailable = null }

    @Test fun failsafeRecordAndAlarmLeadToRevertThatClearsFiles() {
        val store = DiskFailsafeStore(ctx)
        val record = FailsafeRecord("r-1", 1_700_000_123_000L, RotationMethod.ACCESSIBILITY)
        store.persistRevertTarget(record)
        // Exactly one file, revert.json, is left after persisting, with no temporary file beside
        // it.
        assertEquals(listOf("revert.json"), dir.list()!!.toList())
        // A new store instance reads back an equal record, so the record comes from disk and not
        // from memory.
        assertEquals(record, DiskFailsafeStore(ctx).read())

        val executor = AccessibilityStrategy().createExecutor(ctx, StateStore(ctx))
        // The alarm time passed is the record's absolute epoch time, not a delay.
        runBlocking { executor.scheduleRevertAlarm("r-1", record.revertAtEpochMs) }
        val alarm = shadowOf(ctx.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // The trigger time equals the value passed, so scheduleRevertAlarm sets an RTC alarm at
        // that epoch millisecond.
        assertEquals(record.revertAtEpochMs, alarm.triggerAtTime)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(RotateRevertReceiver::class.java.name, intent.component!!.className)
        assertEquals("r-1", intent.getStringExtra("rotate_id"))
        assertEquals("ACCESSIBILITY", intent.getStringExtra("method"))

        // The intent taken from the alarm is delivered straight to the receiver; afterwards the
        // record is gone and the receiver's wake lock is released.
        RotateRevertReceiver().onReceive(ctx, intent)
        assertNull(store.read())
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test fun revertsThroughSelectedAndRequestedMethod() {
        RootStrategy.cachedAvailable = false
        // Airplane mode starts on, so the revert has something to turn off.
        Settings.Global.putInt(ctx.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)
        // Lists the accessibility service as enabled in secure settings, as the system would after
        // the user turned it on.
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "com.galteza.exitnode/.rotation.AirplaneToggleService")
        // Sets the static instance that the rotation code looks up to reach the accessibility
        // service.
        val a11y = Robolectric.setupService(AirplaneToggleService::class.java).also { AirplaneToggleService.instance = it }
        val va = Robolectric.setupService(ProxyVoiceInteractionService::class.java).also { it.onReady() }
        try {
            // Asks for the ASSISTANT method while root is unavailable.
            RotateRevertReceiver().onReceive(ctx, revert("r-2", "ASSISTANT"))
            // Runs the work the receiver posted to the main looper before checking its effects.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS in
                shadowOf(a11y).globalActionsPerformed)
            val args = shadowOf(va).lastSessionBundle!!
            // The default is true, so a session without the key fails the check; it must carry
            // airplane set to false.
            assertFalse(args.getBoolean(ProxyVoiceInteractionService.ARG_AIRPLANE, true))
        } finally {
            // Clears both static instances so the services don't leak into other tests.
            AirplaneToggleService.instance = null; ProxyVoiceInteractionService.instance = null
        }
    }

    @Test fun clearsFilesAfterFailedToggle_dropsWithoutRotateId() {
        DiskFailsafeStore(ctx).persistRevertTarget(FailsafeRecord("r-3", 1L, RotationMethod.ROOT))
        // A truncated temporary file sits beside the record, as a write cut off partway would
        // leave it.
        File(dir, "revert.json.tmp").writeText("{")
        // No rotate_id extra: the receiver drops the intent and both files stay.
        RotateRevertReceiver().onReceive(ctx, Intent().putExtra("method", "ROOT"))
        assertEquals(2, dir.list()!!.size)
        // Preferensi metode tersimpan sebagai Int: autoSelect melempar di tengah revert.
        ctx.getSharedPreferences("rotation_prefs", Context.MODE_PRIVATE).edit().putInt("method", 1).commit()
        RotateRevertReceiver().onReceive(ctx, revert("r-3", "ROOT"))
        // With an id the revert runs, and both revert.json and the temporary file are removed even
        // though method selection throws.
        assertEquals(0, dir.list()!!.size)
    }

    /**
     * Builds an explicit intent to the receiver with the same extras the alarm carries.
     */
    private fun revert(id: String, method: String) =
        Intent(ctx, RotateRevertReceiver::class.java).putExtra("rotate_id", id).putExtra("method", method)
}
