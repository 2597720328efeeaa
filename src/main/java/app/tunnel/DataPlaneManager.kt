/*
 * Couples a CellularSocksRelay with a GostTunnelClient: start launches the relay and then mirrors
 * each controller state into status, prefixed with the relay port. stop cancels and resets fields
 * of both objects directly and marks everything stopped.
 */
package app.tunnel

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import mobiletunnel.Mobiletunnel
import cellular.RelayConfig

class DataPlaneManager(context: Context, config: RelayConfig) {
    val relay = CellularSocksRelay(config)
    val controller = GostTunnelClient(context)
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val status = MutableStateFlow("belum aktif")
    val statusFlow: StateFlow<String> = status.asStateFlow()
    var job: Job? = null
    @Volatile var activeTunnelId: String? = null

    fun start() {
        val port = relay.start()
        // Teruskan status tunnel ke status data plane.
        job = scope.launch {
            // port is -1 when the relay failed to start, and that value appears in the status text
            // as is.
            runRelay(port)
        }
    }

    suspend fun runRelay(port: Int) {
        // Runs until job is cancelled or the flow completes, rewriting status on every value.
        controller.stateFlow.collect { state -> status.value = "relay :" + port + " " + state }
    }

    fun stop() {
        job?.cancel()
        controller.job?.cancel()
        // Errors from Mobiletunnel.stop are ignored so the rest of the cleanup still runs.
        runCatching { Mobiletunnel.stop() }
        controller.running = false
        controller.state.value = "berhenti"
        controller.scope.coroutineContext.cancelChildren()
        relay.relayJob?.cancel()
        runCatching { relay.serverSocket?.close() }
        // Resetting this lets relay.start bind a fresh listener on the next start.
        relay.serverSocket = null
        relay.scope.coroutineContext.cancelChildren()
        activeTunnelId = null
        status.value = "berhenti"
    }
}
