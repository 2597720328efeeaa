/*
 * Undoes a rotation's airplane-mode toggle when a broadcast carrying "rotate_id" arrives. A 10 s
 * partial wake lock keeps the device awake while it runs. It first tries the auto-selected
 * strategy, then the method named in the intent if that differs. Whatever happens, it deletes the
 * failsafe revert files and releases the lock.
 */
package com.galteza.exitnode.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Log
import com.galteza.rotationcore.RotationMethod
import kotlinx.serialization.json.Json
import app.rotation.autoSelect
import app.rotation.strategyOf

class RotateRevertReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Without a rotate_id the broadcast is ignored outright, with no wake lock and no file
        // cleanup.
        val rotateId = intent.getStringExtra("rotate_id") ?: return
        // Missing or unknown names fall back to ASSISTANT, because valueOf throws for unknown
        // names and runCatching turns that into null.
        val method = intent.getStringExtra("method")
            ?.let { runCatching { RotationMethod.valueOf(it) }.getOrNull() }
            ?: RotationMethod.ASSISTANT
        Log.i("RotateRevertReceiver", "revert firing rotateId=$rotateId method=$method")

        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The lock is not reference-counted, so one release frees it, and the 10 s timeout frees
        // it if release is never reached.
        val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "exitnode:revert")
            .apply { setReferenceCounted(false); acquire(10_000) }
        try {
            val strategy = autoSelect(context)
            runCatching { strategy.setAirplaneMode(context, false) }
                .onFailure { Log.e("RotateRevertReceiver", "revert via ${strategy.method} gagal", it) }
            // The second attempt runs only when the intent's method differs, so the same strategy
            // is not toggled twice.
            if (strategy.method != method) {
                runCatching { strategyOf(method).setAirplaneMode(context, false) }
                    .onFailure { Log.w("RotateRevertReceiver", "revert cadangan ($method) gagal", it) }
            }
        } catch (t: Throwable) {
            Log.e("RotateRevertReceiver", "revert toggle error", t)
        } finally {
            // Runs even if reverting failed, so the revert record is cleared every time this point
            // is reached.
            runCatching {
                Json { ignoreUnknownKeys = true }
                val dir = java.io.File(context.filesDir, "failsafe"); dir.mkdirs()
                runCatching { java.io.File(dir, "revert.json").delete() }
                runCatching { java.io.File(dir, "revert.json.tmp").delete() }
            }.onFailure { Log.e("RotateRevertReceiver", "clear failsafe error", it) }
            // The timeout may already have released the lock.
            if (wl.isHeld) wl.release()
        }
    }
}
