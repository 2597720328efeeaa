/*
 * Accessibility service that clicks the airplane mode tile in Quick Settings on request.
 * clickAirplaneToggle sets pending and opens the panel. Each following accessibility event
 * searches the active window for one of the LABELS, clicks the nearest clickable ancestor of the
 * first match and closes the panel with Back. A five-second timeout on the main-looper handler
 * clears pending and presses Back if no match appears. instance is set on connect and cleared on
 * unbind, so callers reach the service only while it is bound.
 */
package com.galteza.exitnode.rotation

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Layanan aksesibilitas yang dipakai [AccessibilityStrategy]: buka Quick Settings,
 * klik tombol airplane begitu tampil, lalu tutup panel.
 */
class AirplaneToggleService : AccessibilityService() {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Gates onAccessibilityEvent, so events that arrive outside a requested toggle are ignored. It
     * is cleared by a click, by the timeout or by onInterrupt.
     */
    private var pending = false

    override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
    }

    override fun onUnbind(intent: Intent?): Boolean {
        instance = null
        return super.onUnbind(intent)
    }

    /** Buka panel Quick Settings; klik terjadi di [onAccessibilityEvent] saat panel tampil. */
    fun clickAirplaneToggle() {
        pending = true
        performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS)
        // Drops a timeout left by an earlier request so that the new request gets the full
        // TIMEOUT_MS. The handler holds nothing but these timeouts.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            if (pending) {
                pending = false
                Log.w("AccessibilityRotation", "tombol airplane tidak ditemukan di Quick Settings")
                performGlobalAction(GLOBAL_ACTION_BACK)
            }
        }, TIMEOUT_MS)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (!pending) return
        val root = rootInActiveWindow ?: return
        // Labels are tried in list order, and the text search matches substrings. The first node,
        // under any label, that has a clickable ancestor is the one clicked; if none has one, the
        // method waits for the next event.
        val node = LABELS.asSequence()
            .flatMap { root.findAccessibilityNodeInfosByText(it).asSequence() }
            .mapNotNull { clickableOf(it) }
            .firstOrNull() ?: return
        pending = false
        // Cancels the timeout so that it does not press Back a second time after this click has
        // already closed the panel.
        handler.removeCallbacksAndMessages(null)
        val ok = node.performAction(AccessibilityNodeInfo.ACTION_CLICK)
        Log.i("AccessibilityRotation", "klik tombol airplane ok=$ok")
        performGlobalAction(GLOBAL_ACTION_BACK)
    }

    override fun onInterrupt() {
        pending = false
    }

    private fun clickableOf(node: AccessibilityNodeInfo): AccessibilityNodeInfo? {
        var n: AccessibilityNodeInfo? = node
        // Climbs from the matching text node to the first clickable ancestor, and returns null
        // when there is none, which makes the caller skip that match.
        while (n != null && !n.isClickable) n = n.parent
        return n
    }

    companion object {
        /** Layanan yang sedang terikat, null kalau aksesibilitas belum diaktifkan. */
        @Volatile var instance: AirplaneToggleService? = null
        private const val TIMEOUT_MS = 5_000L
        private val LABELS = listOf("Mode pesawat", "Airplane mode", "Aeroplane mode", "Flight mode")
    }
}
