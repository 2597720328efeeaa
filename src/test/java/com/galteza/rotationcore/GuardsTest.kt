/*
 * Checks each rotation guard against AppState. The network guard denies unless networkOnline is
 * set. The battery guard denies under 15% and passes the default state. The cooldown guard denies,
 * reporting the milliseconds left, until its window has passed since mark().
 */
package com.galteza.rotationcore

import org.junit.Assert.assertEquals
import org.junit.Test

class GuardsTest {
    private val allow = GuardResult.Allow

    @Test fun networkOffline() {
        assertEquals(GuardResult.Deny("network_offline"), NetworkOnlineGuard.canRotate(AppState()))
        assertEquals(allow, NetworkOnlineGuard.canRotate(AppState(networkOnline = true)))
    }

    @Test fun batteryUnder15() {
        val g = BatteryGuard()
        assertEquals(GuardResult.Deny("battery_low:14%"), g.canRotate(AppState(batteryPct = 14)))
        // Exactly 15% passes; only values below it are denied.
        assertEquals(allow, g.canRotate(AppState(batteryPct = 15)))
        assertEquals(allow, g.canRotate(AppState()))
    }

    @Test fun cooldownAfterMark() {
        val clock = TestClock()
        val g = CooldownGuard(60_000, clock)
        assertEquals(allow, g.canRotate(AppState()))
        g.mark()
        // 45 s into a 60 s window leaves 15 000 ms.
        clock.now += 45_000
        assertEquals(GuardResult.Deny("cooldown:15000ms"), g.canRotate(AppState()))
        // At exactly 60 000 ms the guard allows again, so the window's end is not denied.
        clock.now += 15_000
        assertEquals(allow, g.canRotate(AppState()))
    }

    @Test fun chainStopsAtFirstDeny() {
        // The third guard throws if it is ever asked; the test passes only because the chain stops
        // at the battery guard's deny.
        val g = chainedGuards(RotateGuards.None, BatteryGuard(), RotateGuards { error("dicek") })
        assertEquals(GuardResult.Deny("battery_low:3%"), g.canRotate(AppState(batteryPct = 3)))
        assertEquals(allow, chainedGuards(RotateGuards.None).canRotate(AppState()))
    }
}
