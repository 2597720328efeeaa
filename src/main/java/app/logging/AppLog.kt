package app.logging

import android.util.Log

/** Log aplikasi: satu baris per kejadian, tag diberi awalan "MP-". */
object AppLog {
    fun log(tag: String, msg: String) {
        Log.i("MP-$tag", msg)
    }
}
