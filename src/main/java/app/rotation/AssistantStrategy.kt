/*
 * Toggles airplane mode by handing the change to the running ProxyVoiceInteractionService
 * instance. It counts as available only when the secure voice_interaction_service setting contains
 * this app's package name. setAirplaneMode returns early when the global flag already matches;
 * otherwise it posts the toggle and returns without waiting. AssistantExecutor forwards validation
 * waits to the CellularBinder and schedules the revert through an exact alarm.
 */
package app.rotation

import connectivity.CellularBinder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log

import com.galteza.exitnode.assistant.ProxyVoiceInteractionService
import com.galteza.exitnode.service.RotateRevertReceiver
import com.galteza.rotationcore.RotationExecutor
import com.galteza.rotationcore.RotationMethod

/**
 * Metode rotasi **Assistant**. App jadi default assistant lewat wizard;
 * toggle airplane dieksekusi programatik oleh [ProxyVoiceInteractionService].
 */
class AssistantStrategy : RotationStrategy {

    override val method: RotationMethod = RotationMethod.ASSISTANT

    override fun isAvailable(context: Context): Boolean {
        // Tersedia kalau app self ini sudah jadi default voice-interaction service.
        val cur = Settings.Secure.getString(
            context.contentResolver, "voice_interaction_service"
        ) ?: return false
        if (cur.isBlank()) return false
        // This is a substring match, so a component string such as "<package>/.Service" passes.
        return cur.contains(context.packageName)
    }

    override fun createExecutor(context: Context, binder: CellularBinder): RotationExecutor =
        AssistantExecutor(context, this, binder)

    override fun setAirplaneMode(context: Context, enable: Boolean) {
        val cur = Settings.Global.getInt(
            context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0
        ) == 1
        // A missing global setting reads as 0 (off), so enable=false is skipped when the setting
        // is absent.
        if (cur == enable) {
            Log.i("AssistantRotation", "airplane sudah $enable, skip")
            return
        }
        val va = ProxyVoiceInteractionService.instance
        if (va == null) {
            // App belum jadi default assistant → instance null, toggle tidak bisa jalan.
            Log.w(
                "AssistantRotation",
                "toggle airplane GAGAL: app belum jadi asisten default " +
                    "(VoiceInteractionService belum ready). Arahkan user ke wizard asisten."
            )
            return
        }
        // The toggle runs later on the service's main thread, and this method returns before the
        // mode changes. Callers that need the new state must wait for it separately, for example
        // through waitCellularValidated.
        va.mainExecutor.execute { va.setAirplaneMode(enable) }
    }

    class AssistantExecutor(
        private val context: Context,
        private val strategy: AssistantStrategy,
        private val binder: CellularBinder,
    ) : RotationExecutor {
        override val method: RotationMethod = strategy.method
        override suspend fun setAirplane(enable: Boolean) = strategy.setAirplaneMode(context, enable)
        override suspend fun waitCellularValidated(timeoutMs: Long): Boolean =
            binder.waitCellularValidated(timeoutMs)
        override suspend fun scheduleRevertAlarm(id: String, triggerAt: Long) {
            // Revert via AlarmManager+BroadcastReceiver, jalan juga saat Doze.
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The request code is id.hashCode(), and FLAG_UPDATE_CURRENT replaces the extras of a
            // matching pending intent. Rescheduling the same id therefore updates the existing
            // alarm instead of adding a second one.
            val pi = PendingIntent.getBroadcast(
                context, id.hashCode(),
                Intent(context, RotateRevertReceiver::class.java)
                    .putExtra("rotate_id", id)
                    .putExtra("method", strategy.method.name),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // RTC_WAKEUP treats triggerAt as wall-clock milliseconds and wakes the device, and the
            // allow-while-idle variant fires during Doze.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
        }
    }
}
