/*
 * Holds the shared runtime objects for the exit node: a state store, a disk failsafe store, and a
 * data plane manager built on that same state store. The server URL is read once from the
 * "settings" preferences, falling back to a resource default, and the gateway host is parsed from
 * it; later setting changes do not reach an existing instance. Rotation checks chain three guards:
 * network online, battery at least 15%, and a 60 s cooldown. The carrier name is pushed to the
 * coordinator only after one has been assigned.
 */
package com.galteza.exitnode.service

import android.content.Context
import android.telephony.TelephonyManager
import com.galteza.exitnode.R
import com.galteza.exitnode.persistence.DiskFailsafeStore
import com.galteza.rotationcore.BatteryGuard
import com.galteza.rotationcore.CooldownGuard
import com.galteza.rotationcore.Coordinator
import com.galteza.rotationcore.NetworkOnlineGuard
import com.galteza.rotationcore.chainedGuards
import store.StateStore
import app.tunnel.DataPlaneManager

class NodeRuntime(private val context: Context) {

    val stateStore = StateStore(context)

    val failsafeStore: DiskFailsafeStore = DiskFailsafeStore(context)

    /**
     * Shares the stateStore instance above, so both see the same state.
     */
    val dataPlane: DataPlaneManager = DataPlaneManager(context, stateStore)

    /**
     * Stays null until set from outside; until then refreshCarrier reads the carrier but drops it.
     */
    var coordinator: Coordinator? = null

    /** URL server tunnel: setelan "server_url", default dari res. */
    val serverUrl: String = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        .getString("server_url", null) ?: context.getString(R.string.default_server_url)

    /** Host gateway data plane: host dari URL server. */
    val gatewayHost: String? = runCatching { java.net.URI(serverUrl).host }.getOrNull()

    /**
     * Kept as its own field because the same instance is passed into guards, so calling mark() on
     * it changes what guards reports.
     */
    val cooldownGuard = CooldownGuard(60_000L)
    val guards = chainedGuards(NetworkOnlineGuard, BatteryGuard(15), cooldownGuard)

    @Volatile
    var carrierName: String? = null

    sealed class CarrierSignal {
        object Found : CarrierSignal()
        object Missing : CarrierSignal()
        object Unavailable : CarrierSignal()
    }

    /** Reports the network operator name, falling back to the SIM operator name, to the coordinator. */
    fun refreshCarrier() {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Either the TelephonyManager lookup or both names being blank yields null, and that null
        // is still passed on.
        val carrier = tm?.networkOperatorName?.takeIf { it.isNotBlank() }
            ?: tm?.simOperatorName?.takeIf { it.isNotBlank() }
        coordinator?.observeCarrier(carrier)
    }
}
