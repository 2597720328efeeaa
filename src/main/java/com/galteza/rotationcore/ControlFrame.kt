/*
 * Defines one serializable frame shape shared by every control-channel message kind. Its type
 * string tells the kind apart, and all other fields are nullable, so each kind fills only the
 * fields it needs. A frame built with just a type is valid, because every other field has a null
 * default.
 */
package com.galteza.rotationcore

import kotlinx.serialization.Serializable

/**
 * Control channel frame.
 *
 * Only [type] is required; every other field is optional, defaults to null
 * and is left out of the encoded form when null.
 */
@Serializable
data class ControlFrame(
    val type: String,
    val deviceToken: String? = null,
    val appVersion: String? = null,
    val osVersion: String? = null,
    val model: String? = null,
    val carrier: String? = null,
    val capabilities: List<String>? = null,
    val publicIpHint: String? = null,
    val deviceId: String? = null,
    val tunnelId: String? = null,
    val heartbeatSec: Int? = null,
    val rotateGraceSec: Int? = null,
    val config: WelcomeConfig? = null,
    val publicIp: String? = null,
    val batteryPct: Int? = null,
    val netType: String? = null,
    val rttMs: Int? = null,
    val rotateId: String? = null,
    val reason: String? = null,
    val holdMs: Int? = null,
    val success: Boolean? = null,
    val oldIp: String? = null,
    val newIp: String? = null,
    val attempts: Int? = null,
    val elapsedMs: Long? = null,
    val method: String? = null,
    val at: String? = null,
) {
    /**
     * Holds the eight known values for type. The type field is a plain String rather than an enum,
     * so a frame whose type lies outside this set still decodes.
     */
    companion object {
        val TYPE_HELLO = "HELLO"
        val TYPE_WELCOME = "WELCOME"
        val TYPE_HEARTBEAT = "HEARTBEAT"
        val TYPE_ROTATE_CMD = "ROTATE_CMD"
        val TYPE_ROTATE_RESULT = "ROTATE_RESULT"
        val TYPE_IP_UPDATE = "IP_UPDATE"
        val TYPE_CONFIG = "CONFIG"
        val TYPE_REJECT = "REJECT"
    }
}
