package store

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.logging.AppLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Jaringan seluler yang di-request dan dipegang service: relay, cek IP dan rotasi membuka socket
 * lewat [network]. Null selama belum ada jaringan seluler.
 */
class StateStore(context: Context) {
    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Volatile var network: Network? = null
        private set

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(net: Network) {
            network = net
            AppLog.log("Cellular", "jaringan seluler tersedia: $net")
        }
        override fun onLost(net: Network) {
            if (network == net) network = null
            AppLog.log("Cellular", "jaringan seluler hilang: $net")
        }
    }

    /** Minta jaringan seluler ber-internet dan pegang selama service jalan. */
    fun request() {
        val req = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        cm.requestNetwork(req, callback)
    }

    fun release() {
        runCatching { cm.unregisterNetworkCallback(callback) }
        network = null
    }

    /** True begitu jaringan seluler ada dan tervalidasi, false kalau [timeoutMs] habis. */
    suspend fun waitCellularValidated(timeoutMs: Long): Boolean = withTimeoutOrNull(timeoutMs) {
        while (network?.let { cm.getNetworkCapabilities(it) }?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) != true) delay(250)
        true
    } ?: false
}
