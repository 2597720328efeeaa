/*
 * Toggles airplane mode by running a shell command through su. Availability is decided by checking
 * fixed paths for an su binary, without spawning su. That result is kept in a process-wide
 * volatile field, so later checks skip the file lookups. RootExecutor forwards toggles to
 * setAirplaneMode and validation waits to the CellularBinder, and schedules the revert with an
 * exact alarm.
 */
package app.rotation

import connectivity.CellularBinder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import com.galteza.exitnode.service.RotateRevertReceiver
import com.galteza.rotationcore.RotationExecutor
import com.galteza.rotationcore.RotationMethod

import java.io.File

/**
 * Metode rotasi **Root** (su). Jadi opsi pertama kalau root terdeteksi — tidak
 * butuh wizard, Shizuku, atau app asisten.
 *
 * Tiap toggle dijalankan lewat shell root:
 *  - primer: `cmd connectivity airplane-mode enable|disable`
 *  - fallback: `settings put global airplane_mode_on` + broadcast intent.
 */
class RootStrategy : RotationStrategy {

    override val method: RotationMethod = RotationMethod.ROOT

    override fun isAvailable(context: Context): Boolean {
        // Nothing in this class resets the cache, so a later change to su is noticed only if
        // cachedAvailable is set back to null.
        if (cachedAvailable != null) return cachedAvailable!!
        // cek binary `su` di path standar (tanpa spawn su dulu).
        val ok = runCatching {
            // Only file existence is tested; any exception from the checks counts as unavailable.
            SU_PATHS.any { File(it).exists() }
        }.getOrDefault(false)
        cachedAvailable = ok
        Log.i("RootRotation", "root (su binary) available=$ok")
        return ok
    }

    override fun createExecutor(context: Context, binder: CellularBinder): RotationExecutor =
        RootExecutor(context, this, binder)

    override fun setAirplaneMode(context: Context, enable: Boolean) {
        val on = if (enable) "enable" else "disable"
        val v = if (enable) "1" else "0"
        // Prefer `cmd connectivity airplane-mode`; fallback settings+broadcast.
        val cmd = "cmd connectivity airplane-mode $on 2>/dev/null || " +
            "{ settings put global airplane_mode_on $v; " +
            "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " +
            "${if (enable) "true" else "false"} >/dev/null 2>&1; }"
        // A failure to start su or read its output is logged and swallowed, so callers get no
        // error.
        runCatching { runShell(cmd) }.onFailure {
            Log.w("RootRotation", "root toggle gagal: ${it.message}")
        }
    }

    class RootExecutor(
        private val context: Context,
        private val strategy: RootStrategy,
        private val binder: CellularBinder,
    ) : RotationExecutor {
        override val method: RotationMethod = strategy.method
        override suspend fun setAirplane(enable: Boolean) = strategy.setAirplaneMode(context, enable)
        override suspend fun waitCellularValidated(timeoutMs: Long): Boolean =
            binder.waitCellularValidated(timeoutMs)
        override suspend fun scheduleRevertAlarm(id: String, triggerAt: Long) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pi = PendingIntent.getBroadcast(
                context, id.hashCode(),
                Intent(context, RotateRevertReceiver::class.java)
                    .putExtra("rotate_id", id)
                    .putExtra("method", strategy.method.name),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
        }
    }

    companion object {
        @Volatile var cachedAvailable: Boolean? = null
        val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sbin/su", "/vendor/bin/su", "/odm/bin/su",
        )

        /**
         * Stderr is merged into stdout and read to the end before waitFor, so the child cannot
         * stall on a full pipe. Only the text is returned; the exit code is not.
         */
        fun runShell(cmd: String): String {
            val p = ProcessBuilder("su", "-c", cmd)
                .redirectErrorStream(true).start()
            val out = p.inputStream.bufferedReader().use { it.readText() }
            p.waitFor()
            return out
        }
    }
}
