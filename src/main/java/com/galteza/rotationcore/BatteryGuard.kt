/*
 * Denies rotation below minPct. An unknown level allows it; for example, 14 with minPct 15 gives
 * "battery_low:14%".
 */
package com.galteza.rotationcore

class BatteryGuard(private val minPct: Int = 15) : RotateGuards {
    override fun canRotate(state: AppState): GuardResult {
        val p = state.batteryPct ?: return GuardResult.Allow
        return if (p < minPct) GuardResult.Deny("battery_low:${p}%") else GuardResult.Allow
    }
}
