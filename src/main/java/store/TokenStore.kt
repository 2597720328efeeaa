package store

import android.content.Context

/** Token perangkat (dt_prod_…) yang dipakai service sebagai Bearer ke server tunnel. */
class TokenStore(context: Context) {
    private val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString("token", null)?.takeIf { it.isNotBlank() }
        set(value) { prefs.edit().putString("token", value).apply() }
}
