/*
 * Toggles airplane mode by running a shell command in a process spawned through Shizuku. It counts
 * as available only when the binder answers, the server is not pre-v11, and this app holds the
 * Shizuku permission. setAirplaneMode blocks until that process exits. ShizukuExecutor forwards
 * validation waits to the CellularBinder and schedules the revert through an exact alarm.
 */
package app.rotation

import connectivity.CellularBinder

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

import com.galteza.exitnode.service.RotateRevertReceiver
import com.galteza.rotationcore.RotationExecutor
import com.galteza.rotationcore.RotationMethod

import rikka.shizuku.Shizuku

/**
 * Metode rotasi **Shizuku** — toggle airplane lewat `cmd connectivity airplane-mode`
 * atau `settings put global` + broadcast, dijalankan via shell Shizuku.
 *
 * Butuh Shizuku running + izin untuk app ini.
 */
class ShizukuStrategy : RotationStrategy {

    override val method: RotationMethod = RotationMethod.SHIZUKU

    /**
     * Any exception from the three checks yields false instead of propagating.
     */
    override fun isAvailable(context: Context): Boolean = runCatching {
        Shizuku.pingBinder() &&
            !Shizuku.isPreV11() &&
            Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED
    }.getOrDefault(false)

    override fun createExecutor(context: Context, binder: CellularBinder): RotationExecutor =
        ShizukuExecutor(context, this, binder)

    /**
     * Satu perintah shell:
     *  1. `cmd connectivity airplane-mode <enable|disable>`.
     *  2. kalau gagal: `settings put global airplane_mode_on <0|1>` + `am broadcast
     *     android.intent.action.AIRPLANE_MODE`.
     */
    override fun setAirplaneMode(context: Context, enable: Boolean) {
        val on = if (enable) "enable" else "disable"
        val v = if (enable) "1" else "0"
        // This is the same command text as the root path: the settings write and broadcast run
        // only if cmd exits non-zero.
        val body = "cmd connectivity airplane-mode $on 2>/dev/null || " +
            "{ settings put global airplane_mode_on $v; " +
            "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " +
            "${if (enable) "true" else "false"} >/dev/null 2>&1; }"
        runCatching {
            // Shizuku.newProcess is called via reflection.
            val m = Shizuku::class.java.getDeclaredMethod(
                "newProcess",
                Array<String>::class.java,
                Array<String>::class.java,
                String::class.java,
            )
            m.isAccessible = true
            // The receiver is null because the method is static; env and directory are also passed
            // as null.
            val proc = m.invoke(null, arrayOf("sh", "-c", body), null, null) as Process
            // This blocks the calling thread until the shell exits; the process output is never
            // read.
            proc.waitFor()
        }.onFailure {
            Log.w("ShizukuRotation", "shizuku toggle gagal: ${it.message}")
        }
    }

    class ShizukuExecutor(
        private val context: Context,
        private val strategy: ShizukuStrategy,
        private val binder: CellularBinder,
    ) : RotationExecutor {
        override val method: RotationMethod = strategy.method
        /**
         * setAirplane is suspend but calls the blocking toggle directly, so it holds the
         * coroutine's thread until the process ends.
         */
        override suspend fun setAirplane(enable: Boolean) = strategy.setAirplaneMode(context, enable)
        override suspend fun waitCellularValidated(timeoutMs: Long): Boolean =
            binder.waitCellularValidated(timeoutMs)
        override suspend fun scheduleRevertAlarm(id: String, triggerAt: Long) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
            // The method extra carries SHIZUKU alongside rotate_id; the request code is
            // id.hashCode(), as in the other strategies.
            val pi = PendingIntent.getBroadcast(
                context, id.hashCode(),
                Intent(context, RotateRevertReceiver::class.java)
                    .putExtra("rotate_id", id)
                    .putExtra("method", strategy.method.name),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            am.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, triggerAt, pi)
        }
    }
}
