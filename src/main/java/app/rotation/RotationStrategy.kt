package app.rotation

import connectivity.CellularBinder

import android.content.Context

import com.galteza.rotationcore.RotationExecutor
import com.galteza.rotationcore.RotationMethod

/**
 * Satu strategi rotasi (toggle airplane mode).
 *
 * Tiap metode (root/shizuku/accessibility/assistant) adalah implementasi
 * dari kontrak ini.
 */
interface RotationStrategy {
    /** Enum kanonik: root/shizuku/accessibility/assistant. */
    val method: RotationMethod

    /**
     * True kalau metode ini siap dipakai (prasyarat terpasang).
     */
    fun isAvailable(context: Context): Boolean

    /**
     * Buat [RotationExecutor] untuk metode ini.
     */
    fun createExecutor(context: Context, binder: CellularBinder): RotationExecutor

    /**
     * Toggle airplane lewat mekanisme metode ini.
     */
    fun setAirplaneMode(context: Context, enable: Boolean)
}
