package app.rotation

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferensi metode rotasi yang dipilih user.
 *
 * Nilai `method`:
 *  - "auto"        → auto-detect urutan root → shizuku → accessibility → assistant
 *  - "root"        → paksa pakai root (su). Fallback auto kalau root tak tersedia.
 *  - "shizuku"     → pakai Shizuku. Fallback auto kalau tak tersedia.
 *  - "accessibility" → pakai Toggle Accessibility. Fallback auto.
 *  - "assistant"      → pakai wizard asisten. Fallback auto.
 */
class RotationPrefs(context: Context) {
    val prefs: SharedPreferences =
        context.getSharedPreferences("rotation_prefs", Context.MODE_PRIVATE)

    /** Baca nilai metode (default "auto"). */
    fun getMethod(): String = prefs.getString("method", "auto") ?: "auto"

    companion object {
        /** Nama metode yang bisa dipilih. */
        val methodNames: List<String> = listOf("root", "shizuku", "accessibility", "assistant")
    }
}
