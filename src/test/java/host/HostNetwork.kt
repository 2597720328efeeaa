/*
 * STAND-IN for android.net.Network's per-network resolver on the Robolectric host: Robolectric's
 * ShadowNetwork has no getByName, and Android's own calls a libcore method that the JDK lacks.
 * Here getByName resolves the name with the host's InetAddress.getByName; the other members stay
 * ShadowNetwork's. Registered for every run in src/test/resources/robolectric.properties.
 */
package host

import android.net.Network
import java.net.InetAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetwork

@Implements(Network::class)
open class HostNetwork : ShadowNetwork() {
    @Implementation open fun getByName(host: String): InetAddress = InetAddress.getByName(host)
}
