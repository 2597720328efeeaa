package app.guide

import android.content.Context
import android.content.Intent
import android.provider.Settings

/** Aksi tombol ke pengaturan sistem; [kind] 1 = daftar optimasi baterai. */
class SystemSettingsAction(private val kind: Int, private val context: Context) : () -> Unit {
    override fun invoke() {
        val action = if (kind == 1) Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS else Settings.ACTION_SETTINGS
        context.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
