/*
 * Denies rotation with reason "network_offline" whenever the state reports no network.
 */
package com.galteza.rotationcore

object NetworkOnlineGuard : RotateGuards {
    override fun canRotate(state: AppState) = if (!state.networkOnline) GuardResult.Deny("network_offline") else GuardResult.Allow
}
