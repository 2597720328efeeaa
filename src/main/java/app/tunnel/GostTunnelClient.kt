package app.tunnel

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.AppLog
import mobiletunnel.Mobiletunnel

/**
 * Tunnel data plane ke gateway lewat [Mobiletunnel]: membawa relay lokal (port) untuk satu tunnelId.
 * Status tunnel (teks) ada di [stateFlow].
 */
class GostTunnelClient(@Suppress("UNUSED_PARAMETER") context: Context) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val state = MutableStateFlow("belum aktif")
    val stateFlow: StateFlow<String> = state.asStateFlow()
    var job: Job? = null
    @Volatile var running = false

    /** Sambungkan tunnel [tunnelId] ke [gateway], meneruskan ke relay di loopback:[port]. */
    fun start(port: Int, tunnelId: String, gateway: String) {
        job?.cancel()
        running = true
        state.value = "tunnel $tunnelId menyambung ke $gateway…"
        job = scope.launch {
            state.value = try {
                Mobiletunnel.start(port, tunnelId, gateway)
                "tunnel $tunnelId tersambung ke $gateway"
            } catch (t: Throwable) {
                running = false
                AppLog.log("Tunnel", "tunnel gagal: ${t.message}")
                "tunnel GAGAL: ${t.message}"
            }
        }
    }
}
