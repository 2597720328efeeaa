/*
 * Connection phases held in AppState.connection, which defaults to IDLE.
 */
package com.galteza.rotationcore

enum class ConnectionState {
    IDLE,
    NO_NETWORK,
    CONNECTING,
    ONLINE,
    ROTATING,
    ERROR,
    STOPPED,
}
