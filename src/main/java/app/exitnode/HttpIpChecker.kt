/*
 * Gets the public IP by requesting baseUrl/echo/ip on the IO dispatcher, through the binder's
 * network and with no proxy.
 */
package app.exitnode

import app.logging.AppLog
import app.network.NetworkBinder
import com.galteza.rotationcore.IpChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.Proxy

class HttpIpChecker(private val baseUrl: String, private val binder: NetworkBinder): IpChecker {
    private val client = OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build()
    override suspend fun current(): String? = withContext(Dispatchers.IO) {
        // With no bound network, it logs and returns null without sending a request.
        val socketFactory = binder.network?.socketFactory
            ?: return@withContext null.also { AppLog.log("IpChecker", "cellular socket factory belum tersedia") }
        // Builds a client on each call, so requests use the socket factory of the network bound at
        // that moment.
        val cl = client.newBuilder().socketFactory(socketFactory).build()
        val req = Request.Builder().url("$baseUrl/echo/ip").build()
        runCatching {
            // A non-2xx status, a missing body or a thrown failure gives null; otherwise the
            // trimmed body text is returned.
            cl.newCall(req).execute().use { if (it.code !in 200..299) return@use null;it.body?.string()?.trim() }
        }.getOrNull()
    }
}
