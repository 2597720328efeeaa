/*
 * Accepts SOCKS5 clients on a loopback port and, for each CONNECT request, opens an upstream TCP
 * socket bound to the network held in config, then copies bytes both ways. start binds the
 * listener once and runs an accept loop in scope. Each accepted client runs handle in its own
 * coroutine, which answers the handshake, connects, and starts copiers plus coroutines that
 * half-close and later close both sockets. serverSocket, relayJob and scope are public so a caller
 * can stop the relay by closing and cancelling them.
 */
package app.tunnel

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import cellular.RelayConfig
import logging.AppLog
import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket

/**
 * SOCKS5 lokal yang meneruskan koneksi HANYA lewat jaringan seluler
 * (`Network.bindSocket`). Tanpa jaringan seluler, permintaan DITOLAK
 * (REP 0x03, network unreachable).
 *
 * Protokol: SOCKS5 tanpa autentikasi, hanya perintah CONNECT.
 */
class CellularSocksRelay(private val config: RelayConfig) {
    /**
     * Non-null means running: start then returns the cached port, so whoever stops the relay must
     * reset this to null before start can bind again.
     */
    var serverSocket: ServerSocket? = null
    var relayJob: Job? = null
    /**
     * Holds the port the OS picked at bind time; 0 until start succeeds.
     */
    @Volatile private var listenPort: Int = 0

    /**
     * A connect timeout throws into handle's catch, which closes both sockets without sending any
     * SOCKS reply.
     */
    private val connectTimeoutMs = 15000
    /**
     * SupervisorJob keeps one failing client coroutine from cancelling the accept loop or other
     * connections; IO suits the blocking socket calls.
     */
    val scope = CoroutineScope(SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    /** Mulai listen di loopback:<port bebas>. Kembalikan port-nya (-1 = gagal). */
    fun start(): Int {
        if (serverSocket != null) return listenPort
        return try {
            val s = ServerSocket()
            s.reuseAddress = true
            s.bind(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0))
            serverSocket = s
            listenPort = s.localPort
            relayJob = scope.launch {
                while (scope.isActive && !s.isClosed) {
                    val client = try { s.accept() } catch (t: Throwable) {
                        // An accept failure on a closed socket means shutdown and ends the loop;
                        // any other failure is logged and accepting continues.
                        if (s.isClosed) break else { AppLog.log("CellularRelay", "accept error: ${t.message}"); continue }
                    }
                    scope.launch { handle(client) }
                }
            }
            Log.i("MP-CellularRelay", "relay listen 127.0.0.1:$listenPort")
            listenPort
        } catch (t: Throwable) {
            // On bind failure serverSocket stays null, so a later start tries again.
            AppLog.log("CellularRelay", "relay start gagal: ${t.message}"); -1
        }
    }

    /**
     * Returns as soon as the copy coroutines are launched; it does not wait for the connection to
     * end.
     */
    private fun handle(client: Socket) {
        var upstream: Socket? = null
        try {
            client.tcpNoDelay = true
            val cin = DataInputStream(client.getInputStream())
            val cout = client.getOutputStream()

            // --- greeting SOCKS5 ---
            val ver = cin.readUnsignedByte()
            if (ver != 5) { client.close(); return }
            val nMethods = cin.readUnsignedByte()
            // Offered methods are read and discarded; the reply always picks method 0.
            repeat(nMethods) { cin.readUnsignedByte() }
            cout.write(byteArrayOf(5, 0))  // pilih: tanpa auth
            cout.flush()

            // --- request ---
            if (cin.readUnsignedByte() != 5) { client.close(); return }
            val cmd = cin.readUnsignedByte()
            cin.readUnsignedByte() // RSV
            val atyp = cin.readUnsignedByte()
            val host: String = when (atyp) {
                1 -> { // IPv4
                    val b = ByteArray(4); cin.readFully(b)
                    InetAddress.getByAddress(b).hostAddress ?: ""
                }
                3 -> { // domain
                    val len = cin.readUnsignedByte()
                    // The length is one byte, so names are at most 255 bytes.
                    val b = ByteArray(len); cin.readFully(b)
                    String(b, Charsets.UTF_8)
                }
                4 -> { // IPv6
                    val b = ByteArray(16); cin.readFully(b)
                    InetAddress.getByAddress(b).hostAddress ?: ""
                }
                else -> { sendReply(cout, 0x08); client.close(); return } // atyp tak didukung
            }
            // Big-endian: bytes 0x01 0xBB give (1 shl 8) or 187 = 443.
            val port = (cin.readUnsignedByte() shl 8) or cin.readUnsignedByte()

            // The full request is read before the command is checked, so the 0x07 reply follows a
            // complete request.
            if (cmd != 1) { sendReply(cout, 0x07); client.close(); return } // cmd-not-supported (hanya CONNECT)

            val net = config.network
            if (net == null) {
                // Tanpa jalur seluler, JANGAN izinkan keluar lewat Wi-Fi/default.
                AppLog.log("CellularRelay", "tak ada jaringan seluler \u2014 tolak CONNECT $host:$port")
                sendReply(cout, 0x03); client.close(); return
            }

            // --- bind ke akarnya: Network seluler, lalu connect ---
            val sock = Socket()
            upstream = sock
            // Binding before connect puts this socket's traffic on that network rather than the
            // default route.
            net.bindSocket(sock)
            sock.tcpNoDelay = true
            // The name is resolved on the cellular network too, not on the default one.
            sock.connect(InetSocketAddress(net.getByName(host), port), connectTimeoutMs)
            cout.write(byteArrayOf(5, 0, 0, 1, 0, 0, 0, 0, 0, 0)) // succeeded
            cout.flush()

            // --- salurkan dua arah ---
            val up = scope.launch { relay(client.getInputStream(), sock.getOutputStream()) }
            val down = scope.launch { relay(sock.getInputStream(), cout) }
            // When one direction hits EOF only that side's output is shut down, so the peer sees
            // EOF while the other direction keeps flowing.
            scope.launch { up.join(); runCatching { sock.shutdownOutput() } }
            scope.launch { down.join(); runCatching { client.shutdownOutput() } }
            // Full close waits for both copiers.
            scope.launch { up.join(); down.join(); runCatching { client.close() }; runCatching { sock.close() } }
        } catch (t: Throwable) {
            AppLog.log("CellularRelay", "relay handle error: ${t.message}")
            runCatching { client.close() }
            // upstream is still null if the failure came before the Socket was created.
            runCatching { upstream?.close() }
        }
    }

    /**
     * Stops on EOF or on any read or write exception and just returns; closing is left to handle's
     * coroutines.
     */
    private fun relay(src: java.io.InputStream, dst: OutputStream) {
        val buf = ByteArray(16_384)
        try {
            while (true) {
                val n = src.read(buf); if (n < 0) break
                dst.write(buf, 0, n); dst.flush()
            }
        } catch (_: Throwable) { /* putus */ }
    }

    companion object {
        /**
         * Writes a 10-byte reply with an IPv4 zero address; write errors are swallowed because
         * callers close the client right after.
         */
        fun sendReply(out: OutputStream, rep: Int) {
            // VER=5, REP, RSV=0, ATYP=IPv4, BND.ADDR=0.0.0.0, BND.PORT=0
            try {
                out.write(byteArrayOf(5, rep.toByte(), 0, 1, 0, 0, 0, 0, 0, 0))
                out.flush()
            } catch (_: Throwable) {}
        }
    }
}
