package app.tunnel2

import android.util.Log
import com.galteza.rotationcore.ConnectionState
import com.galteza.rotationcore.ControlFrame
import com.galteza.rotationcore.Transport

/**
 * Implementasi [Transport] di atas [TunnelClient].
 *
 * Kontrak Transport:
 *   - setFrameListener(cb)     : dipanggil tiap terima ControlFrame dari host
 *   - setConnectionListener(cb): dipanggil tiap perubahan state koneksi
 *   - start()                  : mulai connect (non-blocking — SSE jalan di background)
 *   - stop()                   : tutup koneksi, cleanup
 *   - postFrame(frame)         : kirim ControlFrame ke host (fire-and-forget)
 */
class TunnelTransport(
    private val baseUrl: String,
    token: String,
    config: TunnelConfig,
) : Transport {

    /**
     * Both listeners are null until set, and events raised before then are dropped.
     */
    private var frameListener: ((ControlFrame) -> Unit)? = null
    private var connectionListener: ((ConnectionState) -> Unit)? = null
    /**
     * The lambda reads frameListener when each frame arrives, so a listener set or replaced after
     * construction still receives frames.
     */
    private val client = TunnelClient(
        baseUrl = baseUrl,
        token = token,
        frameListener = { frame -> frameListener?.invoke(frame) },
        config = config,
    )

    companion object {
        private const val TAG = "MP-Transport"
    }

    override fun setFrameListener(listener: (ControlFrame) -> Unit) {
        frameListener = listener
    }

    override fun setConnectionListener(listener: (ConnectionState) -> Unit) {
        connectionListener = listener
    }

    override fun start() {
        Log.i(TAG, "start $baseUrl")
        // This class emits only CONNECTING and STOPPED itself. CONNECTING is sent before connect()
        // starts the stream.
        connectionListener?.invoke(ConnectionState.CONNECTING)
        client.connect()
    }

    override fun stop() {
        Log.i(TAG, "stop")
        // The client is stopped before STOPPED is reported, so the listener sees STOPPED only
        // after shutdown has begun.
        client.stop()
        connectionListener?.invoke(ConnectionState.STOPPED)
    }

    override fun postFrame(frame: ControlFrame) {
        client.postFrame(frame)
    }
}
