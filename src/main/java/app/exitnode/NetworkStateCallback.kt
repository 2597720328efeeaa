/*
 * Reports connectivity changes to the coordinator: a new network means online and refreshes the
 * carrier, and a lost network reports online only while others remain.
 */
package app.exitnode

import android.net.ConnectivityManager
import android.net.Network
import com.galteza.exitnode.service.ExitNodeService

class NetworkStateCallback(private val service: ExitNodeService, private val connectivityManager: ConnectivityManager) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
            service.runtime.coordinator?.observeNetworkOnline(true)
            service.runtime.refreshCarrier()
        }
    override fun onLost(network: Network) {
            // One network can be lost while another stays connected, so every known network is
            // checked.
            val online = connectivityManager.allNetworks.isNotEmpty()
            service.runtime.coordinator?.observeNetworkOnline(online)
        }
}
