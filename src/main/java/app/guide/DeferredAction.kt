package app.guide

import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * Aksi tombol yang baru jalan saat diklik. [kind] 1 membuka pengaturan aksesibilitas; [owner] hanya
 * kunci remember pemanggil.
 */
class DeferredAction(private val owner: Any, private val kind: Int, private val context: Context) : () -> Unit {
    override fun invoke() {
        val action = if (kind == 1) Settings.ACTION_ACCESSIBILITY_SETTINGS else Settings.ACTION_SETTINGS
        context.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
