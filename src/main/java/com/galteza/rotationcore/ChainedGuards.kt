/*
 * Asks the guards in list order and returns the first Deny without asking the rest. An empty list
 * allows.
 */
package com.galteza.rotationcore

class ChainedGuards(private val chain: List<RotateGuards>) : RotateGuards {
    override fun canRotate(state: AppState): GuardResult {
        for (g in chain) {
            val r = g.canRotate(state)
            if (r is GuardResult.Deny) return r
        }
        return GuardResult.Allow
    }
}
