/*
 * Sends control frames and passes incoming frames and connection-state changes to the registered
 * listeners.
 */
package com.galteza.rotationcore

interface Transport {
    fun start()
    fun stop()
    fun postFrame(frame: ControlFrame)
    fun setConnectionListener(listener: (ConnectionState) -> Unit)
    fun setFrameListener(listener: (ControlFrame) -> Unit)
}
