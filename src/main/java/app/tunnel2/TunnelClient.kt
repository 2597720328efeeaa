package app.tunnel2

import android.util.Log
import com.galteza.rotationcore.ControlFrame
import com.galteza.rotationcore.ControlFrameCodec
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.EventListener
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

/**
 * Koneksi SSE + HTTP POST ke proxy tunnel:
 *   - GET  {baseUrl}/v1/tunnel        → Server-Sent Events stream dari host (ControlFrame)
 *   - POST {baseUrl}/v1/tunnel/frame  → client kirim ControlFrame ke host
 *
 * HTTPS-only enforce:
 *   Kalau baseUrl bukan "https://..." dan [config.enforceHttps] = true → throw
 *   exception di init(), fail-loud sebelum koneksi apa pun.
 */
class TunnelClient(
    @JvmField internal val baseUrl: String,
    private val token: String,
    private val frameListener: (ControlFrame) -> Unit,
    @JvmField internal val config: TunnelConfig,
) {

    companion object {
        private const val TAG = "TunnelClient"
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }

    init {
        // Throws during construction, before the clients or the scope exist, so a misconfigured
        // instance never opens a connection. Plain http passes only when enforceHttps is false.
        if (config.enforceHttps && !baseUrl.startsWith("https://")) {
            throw IllegalArgumentException(
                "TunnelClient: enforceHttps=true tetapi baseUrl bukan https://. " +
                    "Ini pelanggaran SECURITY-CHECKLIST. baseUrl=$baseUrl",
            )
        }
    }

    /**
     * Both clients are built on first use, so a client that only posts never builds the stream
     * client, and the reverse.
     */
    @JvmField internal val httpClient = lazy {
        OkHttpClient()
    }

    // Long-poll style SSE — no read timeout
    private val sseClient = lazy {
        OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.SECONDS)
            .build()
    }

    /**
     * SupervisorJob keeps one failed post or reconnect coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Reconnects run one at a time, so each delay and doubling completes before the next reconnect
     * reads the value.
     */
    private val reconnectLock = Mutex()
    private var eventSource: EventSource? = null
    private var job: Job? = null
    /**
     * The backoff starts at 1 s and doubles after each wait (1, 2, 4, 8 s), so the fourth
     * reconnect in a row without an open waits 8 s; it stops growing at 60 s. A successful open
     * resets it to 1 s.
     */
    private var reconnectDelayMs = 1_000L
    private var stopped = false

    /** Buka koneksi SSE + retry otomatis kalau putus. */
    fun connect() {
        // The stopped check keeps a reconnect that was already queued from opening a stream after
        // stop().
        if (stopped) return
        var request = Request.Builder()
            .url("$baseUrl/v1/tunnel")
            .header("Authorization", "Bearer $token")
            .header("Accept", "text/event-stream")
            .build()

        val listener = object : EventSourceListener() {
            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                // The callback receives only the payload, so the "data: " prefix is restored to
                // give decodeSseLine a full SSE line. Lines that decode to null are ignored.
                val decoded = ControlFrameCodec.decodeSseLine("data: $data")
                if (decoded != null) frameListener(decoded)
            }

            override fun onOpen(eventSource: EventSource, response: Response) {
                Log.i(TAG, "SSE open ${response.code}")
                reconnectDelayMs = 1_000L // reset backoff on successful connection
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                Log.w(TAG, "SSE closed (failure), reconnecting", t)
                if (!stopped) reconnect()
            }

            override fun onClosed(eventSource: EventSource) {
                Log.i(TAG, "SSE closed cleanly")
                // Both failure and a clean close trigger reconnects until stop() is called.
                if (!stopped) reconnect()
            }
        }

        // An event stream request must accept text/event-stream
        if (request.header("Accept") == null) {
            request = request.newBuilder()
                .addHeader("Accept", "text/event-stream")
                .build()
        }
        // newBuilder shares sseClient's connection pool and zero read timeout, and only replaces
        // the event listener.
        val client = sseClient.value.newBuilder()
            .eventListener(EventListener.NONE)
            .build()
        val source = EventSources.createFactory(client).newEventSource(request, listener)
        // Each connect replaces this reference, so stop() reaches only the most recent stream.
        eventSource = source
    }

    // Waits out the current backoff, doubles it (at most 60 s) and opens a new connection
    private fun reconnect() {
        scope.launch {
            reconnectLock.withLock {
                delay(reconnectDelayMs)
                reconnectDelayMs = (reconnectDelayMs * 2).coerceAtMost(60_000L)
                connect()
            }
        }
    }

    /** Kirim ControlFrame ke host. Async, fire-and-forget. */
    fun postFrame(frame: ControlFrame) {
        // Encoding and the blocking execute run on Dispatchers.IO. A failure is logged and not
        // retried.
        scope.launch {
            val body = ControlFrameCodec.encode(frame)
            val request = Request.Builder()
                .url("$baseUrl/v1/tunnel/frame")
                .header("Authorization", "Bearer $token")
                .post(body.toRequestBody(JSON_MEDIA_TYPE))
                .build()
            // Closing the response releases its connection back to the pool.
            runCatching { httpClient.value.newCall(request).execute().close() }
                .onFailure { Log.w(TAG, "post frame failed", it) }
        }
    }

    fun stop() {
        // This flag is set first, so close callbacks raised by shutting the stream do not start a
        // reconnect.
        stopped = true
        eventSource?.cancel()
        job?.cancel()
        // After cancellation, launches from postFrame and reconnect no longer run their bodies.
        scope.cancel()
    }
}
