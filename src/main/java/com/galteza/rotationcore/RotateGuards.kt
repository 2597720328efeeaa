/*
 * Functional guard interface, so a lambda can implement it; None allows rotation for every state.
 */
package com.galteza.rotationcore

fun interface RotateGuards {
    fun canRotate(state: AppState): GuardResult
    companion object {
        val None: RotateGuards = RotateGuards { GuardResult.Allow }
    }
}
