/*
 * Chooses brand-specific autostart and battery instructions by matching the lowercased device
 * manufacturer against known brand names. It returns a Guide whose last flag says whether that
 * brand has its own autostart screen.
 */
package app.guide

import android.os.Build

internal fun getManufacturerLowercase(): String = Build.MANUFACTURER.lowercase()

/** Panduan autostart untuk merek HP ini; merek yang punya layar autostart sendiri diberi tombolnya. */
internal fun deviceGuide(): Guide {
    val m = getManufacturerLowercase()
    return when {
        // Brands are matched by substring, checked top to bottom, so the first matching branch
        // wins. For example, "Xiaomi" lowercases to "xiaomi" and takes this branch.
        listOf("xiaomi", "redmi", "poco").any { it in m } -> Guide("Xiaomi / Redmi / POCO", listOf(
            "Keamanan → Izin → Mulai otomatis: aktifkan aplikasi ini.",
            "Info aplikasi → Penghemat baterai: pilih \"Tanpa batasan\"."), true)
        listOf("oppo", "realme").any { it in m } -> Guide("OPPO / realme", listOf(
            "Pengaturan → Aplikasi → Mulai otomatis: aktifkan aplikasi ini.",
            "Kunci aplikasi ini di daftar aplikasi terbaru."), true)
        "oneplus" in m -> Guide("OnePlus", listOf(
            "Pengaturan → Aplikasi → Peluncuran otomatis: aktifkan aplikasi ini."), true)
        listOf("vivo", "iqoo").any { it in m } -> Guide("vivo / iQOO", listOf(
            "i Manager → Manajemen aplikasi → Mulai otomatis: aktifkan aplikasi ini.",
            "Izinkan konsumsi daya tinggi di latar belakang."), true)
        listOf("huawei", "honor").any { it in m } -> Guide("Huawei / Honor", listOf(
            "Pengelola ponsel → Peluncuran aplikasi: matikan \"Kelola otomatis\", nyalakan ketiga sakelar."), true)
        else -> Guide(Build.MANUFACTURER, listOf(
            "Info aplikasi → Baterai: pilih \"Tidak dibatasi\" agar layanan tidak dihentikan sistem."), false)
    }
}
