package app.frames

import okhttp3.sse.EventSourceListener

/**
 * Exposes an [EventSourceListener], the same base type TunnelClient extends for its stream callbacks.
 */
interface FrameSource : StreamSource {
    val listener: EventSourceListener
}
