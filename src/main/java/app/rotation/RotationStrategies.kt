package app.rotation

import android.content.Context

import com.galteza.rotationcore.RotationMethod

/** Mapping metode → strategi. */
fun strategyOf(method: RotationMethod): RotationStrategy = when (method) {
    RotationMethod.ACCESSIBILITY -> com.galteza.exitnode.rotation.AccessibilityStrategy()
    RotationMethod.ASSISTANT     -> AssistantStrategy()
    RotationMethod.SHIZUKU       -> ShizukuStrategy()
    RotationMethod.ROOT          -> RootStrategy()
}

/** Urutan auto-detect: root → shizuku → accessibility → assistant. */
private val AUTO_ORDER = listOf(
    RotationMethod.ROOT,
    RotationMethod.SHIZUKU,
    RotationMethod.ACCESSIBILITY,
    RotationMethod.ASSISTANT,
)

/**
 * Pilih strategi otomatis:
 *  1. kalau user set metode spesifik (bukan "auto") DAN tersedia → pakai itu.
 *  2. kalau auto → urutan root → shizuku → accessibility → assistant.
 *  3. fallback terakhir: assistant.
 */
fun autoSelect(context: Context): RotationStrategy {
    val forced = RotationPrefs(context).getMethod()
    if (forced != "auto") {
        // A forced name that is not in AUTO_ORDER, or a forced method that is unavailable, falls
        // through to the automatic scan.
        AUTO_ORDER.firstOrNull { it.name.equals(forced, ignoreCase = true) }
            ?.let { strategyOf(it) }
            ?.takeIf { it.isAvailable(context) }
            ?.let { return it }
    }
    for (m in AUTO_ORDER) {
        val s = strategyOf(m)
        // Each candidate is built fresh, so isAvailable may be called on all four methods.
        if (s.isAvailable(context)) return s
    }
    // This is reached only when nothing is available, so the assistant strategy returned here may
    // itself be unavailable.
    return strategyOf(RotationMethod.ASSISTANT)
}
