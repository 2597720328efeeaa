/*
 * STAND-IN for the tunnel server that commands the exit nodes (not rebuilt: a small server on
 * 127.0.0.1 so the app's control link can run). It speaks the app's protocol: SSE stream
 * GET /v1/tunnel (Bearer token checked; WELCOME on connect, REJECT for a wrong token), frames
 * POST /v1/tunnel/frame, and GET /echo/ip answering the caller's address. Every frame it receives
 * is printed; sendRotate / sendReject push frames down the open streams.
 */
package tunnelserver

import com.galteza.rotationcore.ControlFrame
import com.galteza.rotationcore.ControlFrameCodec
import com.galteza.rotationcore.WelcomeConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class TunnelServer(private val token: String, private val heartbeatSec: Int = 20) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val streams = CopyOnWriteArrayList<OutputStream>()
    /** Frames received from the app, in order. */
    val received = CopyOnWriteArrayList<ControlFrame>()
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "tunnel-server").apply { isDaemon = true } }
        server.createContext("/v1/tunnel/frame") { ex -> frame(ex) }
        server.createContext("/v1/tunnel") { ex -> stream(ex) }
        server.createContext("/echo/ip") { ex -> reply(ex, 200, ex.remoteAddress.address.hostAddress) }
    }

    fun start(): TunnelServer = apply { server.start(); println("[server] listening on $url") }

    fun stop() {
        streams.forEach { runCatching { it.close() } }
        server.stop(0)
    }

    fun sendRotate(rotateId: String, reason: String = "user_request") =
        send(ControlFrame(type = ControlFrame.TYPE_ROTATE_CMD, rotateId = rotateId, reason = reason))

    fun sendReject(reason: String) = send(ControlFrame(type = ControlFrame.TYPE_REJECT, reason = reason))

    private fun authorized(ex: HttpExchange) =
        token.isNotEmpty() && ex.requestHeaders.getFirst("Authorization") == "Bearer $token"

    private fun stream(ex: HttpExchange) {
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        val out = ex.responseBody
        if (!authorized(ex)) {
            write(out, ControlFrame(type = ControlFrame.TYPE_REJECT, reason = "invalid_token"))
            out.close()
            return
        }
        write(out, ControlFrame(
            type = ControlFrame.TYPE_WELCOME, deviceId = "dev-1", tunnelId = "tun-${streams.size + 1}",
            heartbeatSec = heartbeatSec, config = WelcomeConfig(ipCheckUrl = "$url/echo/ip", maxRotateAttempts = 3),
        ))
        streams += out
    }

    private fun frame(ex: HttpExchange) {
        if (!authorized(ex)) return reply(ex, 401, "")
        val text = ex.requestBody.readBytes().decodeToString()
        println("[server] <- $text")
        received += ControlFrameCodec.decode(text)
        reply(ex, 204, null)
    }

    private fun send(frame: ControlFrame) {
        streams.forEach { out -> runCatching { write(out, frame) }.onFailure { streams.remove(out) } }
    }

    private fun write(out: OutputStream, frame: ControlFrame) {
        val text = ControlFrameCodec.encode(frame)
        println("[server] -> $text")
        synchronized(out) { out.write("data: $text\n\n".toByteArray()); out.flush() }
    }

    private fun reply(ex: HttpExchange, code: Int, body: String?) {
        val bytes = body?.toByteArray() ?: ByteArray(0)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
