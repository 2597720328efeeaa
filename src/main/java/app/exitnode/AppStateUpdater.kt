package app.exitnode

import android.util.Log
import app.logging.AppLog
import com.galteza.exitnode.R
import com.galteza.exitnode.service.ExitNodeService
import com.galteza.rotationcore.AppState
import com.galteza.rotationcore.ConnectionState
import kotlinx.coroutines.launch

class AppStateUpdater(private val service: ExitNodeService) {
    suspend fun update(st: AppState) = with (service) {
        val text = when (st.connection) {
            ConnectionState.ONLINE -> getString(R.string.svc_ready, st.currentIp ?: "-", st.carrier ?: "-")
            ConnectionState.ROTATING -> getString(R.string.svc_rotating)
            ConnectionState.CONNECTING -> getString(R.string.svc_connecting)
            ConnectionState.ERROR -> getString(R.string.svc_error, st.error ?: "-")
            ConnectionState.NO_NETWORK -> getString(R.string.svc_no_network)
            else -> getString(R.string.svc_disconnected)
        }
        ExitNodeService.state.value = st
        showNotification(text)

        // cooldown dimulai hanya setelah rotasi selesai (lastRotate berubah).
        st.lastRotate?.let { if (it != lastRotate) { lastRotate = it; runtime.cooldownGuard.mark() } }

        // Data plane cellular: relay jalan begitu koneksi tunnel aktif (tunnelId tersedia).
        val tunnelId = st.tunnelId
        // Without a tunnel id, this update neither starts nor stops the data plane.
        if (tunnelId != null) {
            val gateway = runtime.gatewayHost
            if (!gateway.isNullOrEmpty()) {
                val dataPlane = runtime.dataPlane
                // Locking on dataPlane stops concurrent updates from starting two relays or mixing
                // stop and start.
                synchronized(dataPlane) {
                    // activeTunnelId is the tunnel id the data plane runs for, so repeated updates
                    // for the same tunnel do nothing.
                    if (dataPlane.activeTunnelId != tunnelId) {
                        // A relay for a different tunnel is stopped before the new one starts.
                        if (dataPlane.activeTunnelId != null) {
                            dataPlane.stop()
                        }

                        val port = dataPlane.relay.start()
                        // A non-positive port means listen failed. activeTunnelId is not set to this
                        // tunnel, so a later update with the same tunnelId tries again.
                        if (port <= 0) {
                            dataPlane.status.value = "relay seluler GAGAL listen"
                            AppLog.log("DataPlane", "relay seluler gagal listen — data plane tidak start")
                            return@synchronized
                        }

                        dataPlane.controller.start(port, tunnelId, gateway)
                        // Set only after the controller has started, so the tunnel counts as
                        // running only once startup got this far.
                        dataPlane.activeTunnelId = tunnelId

                        dataPlane.job = dataPlane.scope.launch {
                            dataPlane.runRelay(port)
                        }

                        Log.i("MP-DataPlane", "data plane aktif: tunnel=$tunnelId host=$gateway relay=$port")
                    }
                }
            } else {
                AppLog.log("Coord", "gatewayHost kosong — data plane tak bisa start")
            }
        }
    }
}
