/*
 * An immutable snapshot that guards read. Null fields mean the value is unknown.
 */
package com.galteza.rotationcore

data class AppState(
    val connection: ConnectionState = ConnectionState.IDLE,
    val currentIp: String? = null,
    val carrier: String? = null,
    val heartbeatRttMs: Int? = null,
    val batteryPct: Int? = null,
    val lastRotate: RotateSummary? = null,
    val error: String? = null,
    val networkOnline: Boolean = false,
    val tunnelId: String? = null,
)
