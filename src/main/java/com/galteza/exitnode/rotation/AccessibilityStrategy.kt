/*
 * Rotation method that switches airplane mode by having AirplaneToggleService click the Quick
 * Settings tile. isAvailable checks that the service is listed as enabled in secure settings, and
 * createExecutor wraps this strategy together with the cellular binder. The executor sends
 * setAirplane to setAirplaneMode, waits for validated cellular through the binder, and arms an
 * exact alarm that delivers the rotation id and method name to RotateRevertReceiver.
 * setAirplaneMode only posts the click to the service, so it returns before the toggle takes
 * effect.
 */
package com.galteza.exitnode.rotation

import connectivity.CellularBinder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log

import app.rotation.RotationStrategy
import com.galteza.exitnode.service.RotateRevertReceiver
import com.galteza.rotationcore.RotationExecutor
import com.galteza.rotationcore.RotationMethod

/**
 * Metode rotasi **Accessibility**: [AirplaneToggleService] mengklik tombol airplane
 * di Quick Settings sistem. Butuh layanan aksesibilitas app ini aktif.
 */
class AccessibilityStrategy : RotationStrategy {

    override val method: RotationMethod = RotationMethod.ACCESSIBILITY

    override fun isAvailable(context: Context): Boolean {
        // Tersedia kalau layanan kita ada di daftar enabled_accessibility_services (dipisah ':').
        val enabled = Settings.Secure.getString(
            context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false
        val self = ComponentName(context, AirplaneToggleService::class.java)
        // Entries are compared as parsed ComponentNames, so both the short form with a leading dot
        // and the full class name match our service. An entry that fails to parse gives null and
        // never matches.
        return enabled.split(':').any { ComponentName.unflattenFromString(it.trim()) == self }
    }

    override fun createExecutor(context: Context, binder: CellularBinder): RotationExecutor =
        AccessibilityExecutor(context, this, binder)

    override fun setAirplaneMode(context: Context, enable: Boolean) {
        // A missing AIRPLANE_MODE_ON setting counts as off, because the default 0 is not 1.
        val cur = Settings.Global.getInt(
            context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0
        ) == 1
        // Klik tombol membalik status, jadi hanya diklik kalau status belum sesuai.
        if (cur == enable) {
            Log.i("AccessibilityRotation", "airplane sudah $enable, skip")
            return
        }
        val svc = AirplaneToggleService.instance
        if (svc == null) {
            Log.w("AccessibilityRotation", "toggle airplane GAGAL: layanan aksesibilitas belum aktif")
            return
        }
        // The click is posted to the service's main executor, which also runs the service's
        // timeout handler. Any failure after this point is only logged by the service and never
        // reported back to the caller.
        svc.mainExecutor.execute { svc.clickAirplaneToggle() }
    }

    class AccessibilityExecutor(
        private val context: Context,
        private val strategy: AccessibilityStrategy,
        private val binder: CellularBinder,
    ) : RotationExecutor {
        override val method: RotationMethod = strategy.method
        /**
         * Returns as soon as the click is posted, so a caller learns whether the toggle worked
         * only through waitCellularValidated.
         */
        override suspend fun setAirplane(enable: Boolean) = strategy.setAirplaneMode(context, enable)
        override suspend fun waitCellularValidated(timeoutMs: Long): Boolean =
            binder.waitCellularValidated(timeoutMs)
        override suspend fun scheduleRevertAlarm(id: String, triggerAt: Long) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The request code is the id's hashCode, and extras do not distinguish PendingIntents.
            // Scheduling the same id again therefore replaces the earlier alarm instead of adding
            // a second one, and two ids with the same hash also share one alarm.
            val pi = PendingIntent.getBroadcast(
                context, id.hashCode(),
                Intent(context, RotateRevertReceiver::class.java)
                    .putExtra("rotate_id", id)
                    .putExtra("method", strategy.method.name),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // With RTC_WAKEUP, triggerAt is wall-clock epoch milliseconds, and the alarm wakes the
            // device and may fire while the device is idle.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
        }
    }
}
