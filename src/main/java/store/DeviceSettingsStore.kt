package store

import android.content.Context

/** Langkah panduan yang sudah ditandai selesai oleh pengguna (token, autostart). */
class DeviceSettingsStore(context: Context) {
    private val prefs = context.getSharedPreferences("device_settings", Context.MODE_PRIVATE)

    fun isDone(step: String): Boolean = prefs.getBoolean(step, false)

    fun markDone(step: String) {
        prefs.edit().putBoolean(step, true).apply()
    }

    companion object {
        const val STEP_TOKEN = "token"
        const val STEP_AUTOSTART = "autostart"
    }
}
