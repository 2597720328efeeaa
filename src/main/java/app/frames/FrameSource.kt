package app.frames

import okhttp3.sse.EventSourceListener as s_2

/**
 * Exposes an s_2 listener, the same base type TunnelClient extends for its stream callbacks.
 */
interface FrameSource : Z.h_2.b_2 {
    val listener: s_2
}
